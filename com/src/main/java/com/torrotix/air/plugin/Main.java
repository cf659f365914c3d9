/*
 * Runs one plugin command as its own process. It takes a command class simple name and the paths
 * of an input and an output properties file. It loads the input properties and builds the command
 * by reflection from the input and an empty output Properties. It then calls the command's
 * no-argument execute, writes the output properties and exits with the returned code. When the
 * environment flag is set, a base64 secret is read once from standard input, and both reading and
 * writing then go through SecureBlob encryption.
 */
package com.torrotix.air.plugin;

import com.torrotix.air.securedata.BadEnvelopeException;
import com.torrotix.air.securedata.Base64Codec;
import com.torrotix.air.securedata.SecretContainer;
import com.torrotix.air.securedata.SecretContainerImpl;
import com.torrotix.air.securedata.SecureBlob;
import com.torrotix.commons.util.IO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.util.Properties;

/**
 * The entry point for all plugin command executions.
 * Delegates to specific classes in the command package based upon the arguments.
 */
public class Main
{    
    
    /**
     * Boolean.valueOf turns on encryption only for a case-insensitive "true"; when the variable is
     * unset it gets null, which parses as false.
     */
    private static final String UCD_ENCRYPT_PROPERTIES_ENV_VAR = "UCD_USE_ENCRYPTED_PROPERTIES";
    /**
     * This key is looked up in the properties read from standard input, and its value is decoded
     * as base64 to form the secret.
     */
    private static final String UCD_SECRET_VAR = "ucd.properties.secret";
    private final String[] args;
    
    /**
     * Main entry point for the plugin processor.
     */
    public static void main(String[] args) {
        
        // The exit status is the command's own return code on success and 1 on any failure.
        System.exit(new Main(args).execute());
    }
    
    /**
     * These two fields cache what getSecret finds, because loading and writing both ask for the
     * secret but standard input can be read only once.
     */
    private boolean hasReadStdInProps = false;
    private String secret = null;
    private Main(String[] args) {
        
        this.args = args;
    }
    
    private int execute() {
        
        int result = 0;
        try {
            
            // arguments are: <Command class name> <input.properties> <output.properties>
            if (args.length != 3) {
                throw new PluginExecutionException("Unexpected number of plugin arguments. Expected arguments: "+
                        "Command class name, input properties file, output properties file");
            }
            
            String commandClassName = args[0];
            String inputPropertiesPath = args[1];
            String outputPropertiesPath = args[2];
            
            File inputPropertiesFile = new File(inputPropertiesPath);
            // Input is loaded before the command class is resolved, so a missing input file is
            // reported even when the class name is also wrong.
            Properties inputProperties = loadInputProperties(inputPropertiesFile);
            // The command receives this empty Properties and fills it in; it is written to disk
            // only after execute returns.
            Properties outputProperties = new Properties();
            
            Class<?> commandClass = null;
            // Commands are resolved only inside the ".command" subpackage of this class's package,
            // so a bare simple name is expected, for example "Foo" resolves to
            // "com.torrotix.air.plugin.command.Foo".
            String fullClassName = getClass().getPackage().getName() + ".command." + commandClassName;
            try {
                commandClass = Class.forName(fullClassName);
            }
            catch (ClassNotFoundException ex) {
                throw new PluginExecutionException("No class found at " + fullClassName);
            }
            
            Constructor<?> constructor = null;
            try {
                // getConstructor finds only a public constructor whose parameters are exactly
                // (Properties, Properties), with the input first and the output second.
                constructor = commandClass.getConstructor(new Class[]{Properties.class, Properties.class});
            }
            catch (NoSuchMethodException ex) {
                throw new PluginExecutionException("No constructor found for class " + commandClass + " " +
                        "matching signature: public " + commandClass.getSimpleName() +
                        "(Properties inputProperties, Properties outputProperties)");
            }
            // An exception thrown inside the command's constructor arrives wrapped in
            // InvocationTargetException and reaches the generic catch below, which prints a stack
            // trace.
            Object commandInstance = constructor.newInstance(new Object[]{inputProperties, outputProperties});
            
            Method executeMethod = null;
            try {
                // getMethod finds only a public, parameterless execute, including one inherited
                // from a superclass.
                executeMethod = commandClass.getMethod("execute", new Class[]{});
            }
            catch (NoSuchMethodException ex) {
                throw new PluginExecutionException("No method found in class " + commandClass + " matching signature: " +
                        "public int execute()");
            }
            
            // this can only be an int.class or Integer.class
            if (executeMethod.getReturnType() != int.class && 
                    executeMethod.getReturnType() != Integer.class) {
                throw new PluginExecutionException("execute() method in class " + commandClass + " does not return " +
                        "type int or Integer.");
            }
            
            Object resultObj = executeMethod.invoke(commandInstance, new Object[]{});
            // If an Integer-typed execute returns null, unboxing throws NullPointerException,
            // which the generic catch turns into exit code 1.
            result = (Integer) resultObj;
            
            File outputPropertiesFile = new File(outputPropertiesPath);
            // The output file is written whenever execute returns normally, whether its code is
            // zero or not.
            writeProperties(outputProperties, outputPropertiesFile);
        }
        catch (PluginExecutionException ex) {
            // Expected failures print only their message to standard output, with no stack trace.
            System.out.println(ex.getMessage());
            result = 1;
        }
        catch (Exception ex) {
            // Any other failure, such as a reflection or I/O error, prints a full stack trace to
            // standard error.
            ex.printStackTrace();
            result = 1;
        }
        
        return result;
    }
    
    private String getSecret() throws IOException{
        // Once standard input has been read, later calls return the cached value and do not touch
        // the stream again.
        if(hasReadStdInProps) {
            return secret;
        }
        
        boolean useEnc = 
                Boolean.valueOf(System.getenv(UCD_ENCRYPT_PROPERTIES_ENV_VAR));
        Properties props = new Properties();
        // When the flag is off, nothing is read and the secret stays null, so plain files are
        // used; the flag also stays false, so the environment is checked again on the next call.
        if(useEnc) {
            props.load(System.in);
            // If the key is absent, the secret is null and the files are handled unencrypted, even
            // though standard input has already been consumed.
            secret = props.getProperty(UCD_SECRET_VAR);
            hasReadStdInProps = true;
        }
        return secret;
    }
    
    private Properties loadInputProperties(File inputPropsFile)
            throws PluginExecutionException, IOException{
        String encSecret = getSecret();
        
        Properties inputProperties = null;
        try {
            
            InputStream inputPropertiesStream = new FileInputStream(inputPropsFile);
            // A null secret means the file holds plain properties text; otherwise the whole file
            // is decrypted before it is parsed.
            if(encSecret == null){
                
                inputProperties = loadProperties(inputPropertiesStream);
            } else {
                
                SecretContainer secret = new SecretContainerImpl(
                        new Base64Codec().decodeFromString(encSecret));
                inputProperties = loadEncryptedProperties(
                        secret, inputPropertiesStream);
            }
        }
        catch (IOException ex) {
            // Every IOException lands here, including decryption failures rethrown by
            // loadEncryptedProperties, and each is reported as a file that could not be located.
            throw new PluginExecutionException("Could not locate input properties file at " + inputPropsFile.getAbsolutePath());
        }
        return inputProperties;
    }
    
    private Properties loadEncryptedProperties(
            SecretContainer secret, InputStream inStream)
                                throws IOException {
        try {
            
            // The whole stream is read into memory and decrypted, and the plain bytes are then
            // parsed as ordinary properties.
            SecureBlob blob = 
                    SecureBlob.fromEncryptedBytes(secret, IO.read(inStream));
            return loadProperties(new ByteArrayInputStream(blob.get()));
        }
        catch (BadEnvelopeException e) {
            // Envelope and security failures are both turned into IOException, so callers deal
            // with only one exception type.
            throw new IOException("Couldn't read encrypted properties file", e);
        }
        catch (GeneralSecurityException e) {
            throw new IOException("Couldn't read encrypted properties file", e);
        }
        finally {
            // The file stream is closed on every path, because loadProperties closes only the
            // in-memory stream it is handed.
            IO.close(inStream);
        }
    }
    

    
    private Properties loadProperties(InputStream inStream) throws IOException{
        
        Properties props = new Properties();
        try {
            
            props.load(inStream);
        }
        finally {
            
            // The stream passed in is always closed here, even when loading fails, so callers must
            // not use it afterwards.
            IO.close(inStream);
        }
        return props;
    }
    
    private void writeProperties(Properties props, File outputFile) throws IOException{
        String encSecret = getSecret();
        
        // The file is created or truncated before the format is chosen, and the writer in each
        // branch closes the stream.
        OutputStream fileOutputStream = new FileOutputStream(outputFile);
        if(encSecret == null) {
            writeProperties(props, fileOutputStream);
        } else {
            
            SecretContainer secret = new SecretContainerImpl(
                    new Base64Codec().decodeFromString(encSecret));
            writeEncryptedProperties(props, fileOutputStream, secret);
        }
    }
    
    private void writeEncryptedProperties(
                Properties props, OutputStream outputStream,
                SecretContainer secret)
                        throws IOException {
        
        // The properties are first written to memory so the complete text can be encrypted as a
        // single blob.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // This closes the ByteArrayOutputStream, but toByteArray still works on it afterwards.
        writeProperties(props, baos);
        try {
            
            SecureBlob blob = 
                    SecureBlob.fromUnencryptedBytes(
                            secret, baos.toByteArray());
            
            outputStream.write(blob.getEncryptedBytes());
        }
        catch (BadEnvelopeException e) {
            throw new IOException("Couldn't write encrypted properties file", e);
        }
        catch (GeneralSecurityException e) {
            throw new IOException("Couldn't write encrypted properties file", e);
        }
        finally {
            // The file stream is closed whether encryption succeeded or failed.
            IO.close(outputStream);
        }
    }
    
    private void writeProperties(Properties props, OutputStream outputStream)
                        throws IOException{
        
        try {
            
            // Even with an empty comment, store writes a bare "#" line and a timestamp line before
            // the entries.
            props.store(outputStream, "");
        }
        finally {
            
            IO.close(outputStream);
        }
    }
}
