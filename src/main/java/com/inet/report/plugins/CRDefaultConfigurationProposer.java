/*
 * Proposes the configuration named by DEFAULT_CONFIG_NAME as the default choice; the uninstaller
 * launcher falls back to it when no usable configuration was given on the command line.
 */
package com.inet.report.plugins;

import com.inet.annotations.InternalApi;
import com.inet.config.setup.DefaultConfigurationProposer;

/**
 * Default selected configuration for Clear Reports regarding migration/uninstallation.
 */
@InternalApi
public class CRDefaultConfigurationProposer extends DefaultConfigurationProposer {

    public static final String DEFAULT_CONFIG_NAME = "Default";

    public CRDefaultConfigurationProposer() {
        super(DEFAULT_CONFIG_NAME);
    }
}
