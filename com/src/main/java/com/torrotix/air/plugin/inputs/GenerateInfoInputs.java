/*
 * Reads the generation step's properties into trimmed run settings and a FilterInputs object that
 * carries the loop type, dataset, member, ordering, template and deployment-action filters. The
 * constructor only parses the properties. Nothing is checked until validateInputs is called, and
 * it throws MissingInputException or InvalidInputException on the first rule that fails. Callers
 * read the run settings through the getters and pass getFilterInputs on to the code that uses the
 * filters.
 */
package com.torrotix.air.plugin.inputs;

import com.ibm.urbancode.zos.generate.artifact.info.DeploymentAction;
import com.ibm.urbancode.zos.generate.artifact.info.FilterInputs;
import com.ibm.urbancode.zos.generate.artifact.info.LoopType;
import com.ibm.urbancode.zos.generate.artifact.info.OrderBy;

import java.util.Properties;

public class GenerateInfoInputs {

    public static final String LOOP_TYPE = "loopType";
    public static final String DEPLOY_TYPE_NAME = "deployTypeName";
    public static final String SRC_DATASET_NAME = "srcDatasetName";
    public static final String DATASET_NAME = "datasetName";
    public static final String MEMBER_NAME = "memberName";
    public static final String CUST_PROPERTIES = "custProperties";
    public static final String TEMPLATE_TEXT = "templateText";
    public static final String ORDER_BY = "orderBy";
    public static final String FAIL_ON_EMPTY = "failOnEmpty";
    public static final String IGNORE_UNRESOLVED = "ignoreUnresolved";
    public static final String DEPLOY_BASE_PATH = "deployBasePath";
    public static final String COMPONENT_NAME = "componentName";
    public static final String VERSION_NAME = "versionName";
    public static final String RESOURCE_ID = "resourceId";
    public static final String DEPLOY_ACTION = "deployAction";
    /**
     * The two-character text backslash followed by n. Every occurrence in the template is replaced
     * by a real line break, so a template entered as a\nb becomes two lines.
     */
    private static final String ESCAPED_NEW_LINE = "\\n";
    private static final String NEW_LINE = "\n";

    private final String deployBasePath;
    private final String componentName;
    private final String versionName;
    private final String resourceId;
    private final boolean failOnEmpty;
    /**
     * Created with the object and filled once by the constructor. getFilterInputs returns this
     * same instance, so changes a caller makes to it are what validateInputs later checks.
     */
    private final FilterInputs filterInputs = new FilterInputs();

    /**
     * Properties.getProperty returns null for an absent key, so every key read through trim,
     * replace or toLowerCase must be present or this throws NullPointerException. If loopType,
     * failOnEmpty or ignoreUnresolved are absent, the constructor does not fail on them, and the
     * two flags read as false.
     */
    public GenerateInfoInputs(final Properties inputProperties) {
        String loopType = inputProperties.getProperty(GenerateInfoInputs.LOOP_TYPE);
        String deployTypeName = inputProperties.getProperty(GenerateInfoInputs.DEPLOY_TYPE_NAME).trim();
        String srcDatasetName = inputProperties.getProperty(GenerateInfoInputs.SRC_DATASET_NAME).trim();
        String targetDatasetName = inputProperties.getProperty(GenerateInfoInputs.DATASET_NAME).trim();
        String memberName = inputProperties.getProperty(GenerateInfoInputs.MEMBER_NAME).trim();
        String custProperties = inputProperties.getProperty(GenerateInfoInputs.CUST_PROPERTIES).trim();
        String inputTemplate = inputProperties.getProperty(GenerateInfoInputs.TEMPLATE_TEXT);
        // The template is not trimmed, so its surrounding whitespace and line breaks are kept.
        // Only validateInputs trims it, and only to test for emptiness.
        String template = inputTemplate.replace(ESCAPED_NEW_LINE, NEW_LINE);
        OrderBy orderBy = OrderBy.valueOf(inputProperties.getProperty(GenerateInfoInputs.ORDER_BY));
        // Parsed without trimming, so only the text true in any case yields true. The text " true"
        // or an absent key yields false.
        this.failOnEmpty = Boolean.parseBoolean(inputProperties.getProperty(GenerateInfoInputs.FAIL_ON_EMPTY));
        boolean ignoreUnresolved = Boolean.parseBoolean(inputProperties.getProperty(GenerateInfoInputs.IGNORE_UNRESOLVED));
        // Lowercased so that Created and CREATED both reach the filter as created, the form named
        // in the error text of validateDeploymentAction.
        String deployAction = inputProperties.getProperty(GenerateInfoInputs.DEPLOY_ACTION).trim().toLowerCase();

        this.deployBasePath = inputProperties.getProperty(GenerateInfoInputs.DEPLOY_BASE_PATH).trim();
        this.componentName = inputProperties.getProperty(GenerateInfoInputs.COMPONENT_NAME).trim();
        this.versionName = inputProperties.getProperty(GenerateInfoInputs.VERSION_NAME).trim();
        this.resourceId = inputProperties.getProperty(GenerateInfoInputs.RESOURCE_ID).trim();

        this.filterInputs.setOrderBy(orderBy);
        this.filterInputs.setLoopType(loopType);
        this.filterInputs.setSourceDataset(srcDatasetName);
        this.filterInputs.setTargetDataset(targetDatasetName);
        this.filterInputs.setDeployType(deployTypeName);
        this.filterInputs.setMember(memberName);
        // The setter is called only when the flag is true. Otherwise FilterInputs keeps whatever
        // default it holds.
        if (ignoreUnresolved) {
            this.filterInputs.setIgnoreUnresolved();
        }
        this.filterInputs.setCustomProperties(custProperties);
        this.filterInputs.setTemplate(template);
        this.filterInputs.setDeployAction(deployAction);
    }

    /**
     * Checks run in this order and the first failure throws. With both an empty component name and
     * an empty template, only the component-name error is reported.
     */
    public void validateInputs() {
        InputsValidator.checkIfEmpty(this.componentName, "Component Name");
        InputsValidator.checkIfEmpty(this.deployBasePath, "Deploy Base Path");
        InputsValidator.checkIfEmpty(this.versionName, "Version Name");
        InputsValidator.checkIfEmpty(this.resourceId, "Resource Id");
        // Trimmed here so that a template of only spaces or line breaks counts as empty.
        InputsValidator.checkIfEmpty(this.filterInputs.getTemplate().trim(), "Template");
        // The loop-type and action-value rules apply only when FilterInputs reports that a
        // deployment action was passed.
        if(this.filterInputs.isDeployActionPassed()){
            validateDeploymentAction();
        }
        // A non-empty target dataset filter is rejected unless LoopType classes the loop type as
        // dataset level.
        if(( !this.filterInputs.getTargetDataset().isEmpty() ) && ( !LoopType.isDatasetLevel(this.filterInputs.getLoopType()) )){
            throw new InvalidInputException("Target Dataset Filter is applicable for only dataset/member loop types.");
        }
    }

    /**
     * The loop type is checked before the action value, so an unsupported loop type is reported
     * even when the action text is also invalid.
     */
    private void validateDeploymentAction() {
        if(DeploymentAction.isUnsupportedLoopType(this.filterInputs.getLoopType()))
        {
            throw new InvalidInputException("Unsupported Loop Type '" +  this.filterInputs.getLoopType() + "' found with deployment action. "+
                    "Deployment Action is supported for Loop Types - 'Sequential' or 'PDS Member'");
        }
        if(DeploymentAction.isInvalid(this.filterInputs.getDeployAction())){
            throw new InvalidInputException("ERROR: Invalid Deployment Action Filter '" +  this.filterInputs.getDeployAction() + "'." +
                    "Deployment Action can be either " + "created" + " (or) " + "updated");
        }

    }

    public String getDeployBasePath() {
        return deployBasePath;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getResourceId() {
        return resourceId;
    }

    public boolean isFailOnEmpty() {
        return failOnEmpty;
    }

    public FilterInputs getFilterInputs() {
        return filterInputs;
    }
}
