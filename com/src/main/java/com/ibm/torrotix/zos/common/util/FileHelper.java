/*
 * File-system helpers: existence checks, recursive deletion, sizes converted to disk tracks, an
 * IBM-1047 encoding change for XML, and whole-file reads, writes and counts. Size and listing
 * failures surface as unchecked exceptions, while the read and write helpers declare IOException.
 */
package com.ibm.torrotix.zos.common.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

public final class FileHelper {
    private static final int BYTES_PER_TRACK = 56664; //This may need adjusting if system tracksize changes
    private static final int ONE_TRACK = 1;
    private static final String ENCODING_IBM1047 = "IBM-1047";

    public static final String LINE_BREAK = System.lineSeparator();

    private FileHelper() {
        
    }

    public static boolean isFileNotExist(String pathToFile) {
        return !isFileExist(pathToFile);
    }

    public static boolean isFileExist(String pathToFile) {
        File file = new File(pathToFile);
        // isFile is false for directories and for paths that do not exist.
        return file.isFile();
    }

    public static void cleanDirectory(String pathToDir) throws IOException {
        File dir = new File(pathToDir);
        if (dir.isDirectory()) {
            // Files.walk includes the start directory itself; reverse path order puts each entry
            // before its parent, so children are removed first and the directory itself is deleted
            // last. A delete that fails is passed over without error.
            try (Stream<Path> walk = Files.walk(Paths.get(pathToDir))) {
                walk.map(Path::toFile)
                        .sorted(Comparator.reverseOrder())
                        .forEach(File::delete);
            }
        }
    }

    public static int getDirectorySizeInTracks(String pathToDir) {
        long filesSize = getDirectorySizeInBytes(Paths.get(pathToDir));
        return determineTracks(filesSize);
    }

    public static int getFileSizeInTracks(String pathToFile) {
        long fileSize = getFileSizeInBytes(Paths.get(pathToFile));
        return determineTracks(fileSize);
    }

    private static long getDirectorySizeInBytes(Path path) {
        try (Stream<Path> walk = Files.walk(path)) {
            // Sums regular files at every depth; directories and other non-regular entries add
            // nothing.
            return walk.filter(Files::isRegularFile)
                    .mapToLong(FileHelper::getFileSizeInBytes)
                    .sum();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static long getFileSizeInBytes(final Path path) {
        try {
            return Files.size(path);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static int determineTracks(long size) {
        // Sizes up to one track, zero included, count as one track; larger sizes round up, e.g.
        // 100000 bytes gives ceil(1.76) = 2 tracks.
        if (size <= BYTES_PER_TRACK) {
            return ONE_TRACK;
        } else {
            return (int) (Math.ceil(((double) size) / BYTES_PER_TRACK));
        }
    }

    public static boolean isDirectoryNotExist(String pathToDir) {
        return !new File(pathToDir).isDirectory();
    }

    public static void changeEncodingAttributeToIBM1047(String pathToFile) throws IOException {
        Path path = Paths.get(pathToFile);
        // Reads and writes with the platform default charset and rewrites only the exact UTF-8
        // declaration text; a file with other spacing or quoting is written back unchanged.
        String content = new String(Files.readAllBytes(path));
        content = content.replace("xml version=\"1.0\" encoding=\"UTF-8\"", "xml version=\"1.0\" encoding=\"" + ENCODING_IBM1047 + "\"");
        Files.write(path, content.getBytes());
    }

    public static void writeStringToFile(String content, String filePath) throws IOException {
        Path path = Paths.get(filePath);
        // The content is encoded as IBM-1047; an existing file is truncated and replaced.
        try (BufferedWriter writer = Files.newBufferedWriter(path, Charset.forName(ENCODING_IBM1047))) {
            writer.write(content);
        }
    }

    public static int getNumberOfFiles(String directoryPath) {
        if (isDirectoryNotExist(directoryPath)) {
            throw new RuntimeException("Directory " + directoryPath + " does not exist.");
        }

        // listFiles counts subdirectories as well as files, one level deep; null here means the
        // listing itself failed.
        File[] directoryFiles = new File(directoryPath).listFiles();
        if (directoryFiles == null) {
            throw new RuntimeException("Failed to list files for directory " + directoryPath);
        }

        return directoryFiles.length;
    }

    public static String getFileContent(String filePathString) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader fileReader = new BufferedReader(new FileReader(filePathString))) {
            String line;
            while ((line = fileReader.readLine()) != null) {
                // Every line, the last included, gets the system line separator, so a two-line
                // file yields two separators and an empty file yields an empty string.
                stringBuilder.append(line).append(LINE_BREAK);
            }
        }

        return stringBuilder.toString();
    }

    public static int getFileLineCount(String filePath) throws IOException {
        // Files.lines decodes as UTF-8; the count is cast to int.
        try (Stream<String> lines = Files.lines(Paths.get(filePath))) {
            return (int) lines.count();
        }
    }
}
