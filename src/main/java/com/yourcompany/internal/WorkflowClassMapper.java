/*
 * Swaps a requested class for a workflow-specific one. For each of four known classes it returns
 * the CLASSIC or CHROMECAST counterpart according to the layouts config's workflow type. Any other
 * class, or any other workflow type, returns the input unchanged.
 */
package com.yourcompany.internal;

import tv.belsario.api.LayoutsConfig;

public class WorkflowClassMapper {

    public LayoutsConfig layoutsConfig;

    public WorkflowClassMapper(LayoutsConfig layoutsConfig) {
        this.layoutsConfig = layoutsConfig;
    }

    public Class resolveClass(Class class1) {

        // Read on each call, so a changed workflow type in the config affects later lookups.
        LayoutsConfig.WorkflowType workflowType = layoutsConfig.getWorkflowType();

        // Identity comparison, so a subclass of a listed class does not match and is returned as
        // is; for example, DevicePresenter under CHROMECAST gives ChromecastDeviceSelectionCard.
        if (CastUiController.class == class1) {
            if (LayoutsConfig.WorkflowType.CLASSIC.equals(workflowType)) {
                return DefaultEntryPointManager.class;
            } else if (LayoutsConfig.WorkflowType.CHROMECAST.equals(workflowType)) {
                return DeepLinkFlow.class;
            }
        }

        if (DevicePresenter.class == class1) {
            if (LayoutsConfig.WorkflowType.CLASSIC.equals(workflowType)) {
                return DeviceSelectionCard.class;
            } else if (LayoutsConfig.WorkflowType.CHROMECAST.equals(workflowType)) {
                return ChromecastDeviceSelectionCard.class;
            }
        }

        if (SyncMessageHandler.class == class1) {
            if (LayoutsConfig.WorkflowType.CLASSIC.equals(workflowType)) {
                return PlayerCardController.class;
            } else if (LayoutsConfig.WorkflowType.CHROMECAST.equals(workflowType)) {
                return PlayVideoOnTVManagerV2.class;
            }
        }

        if (PlayerCardPresenter.class == class1) {
            if (LayoutsConfig.WorkflowType.CLASSIC.equals(workflowType)) {
                return SyncStatusReceiver.class;
            } else if (LayoutsConfig.WorkflowType.CHROMECAST.equals(workflowType)) {
                return FilteringSyncReceiver.class;
            }
        }


        // Also reached for a known class under a null or unlisted workflow type; calling equals on
        // the constant keeps a null type from throwing.
        return class1;
    }
}
