package com.inet.report.plugins;

import com.inet.annotations.InternalApi;
import com.inet.config.ConfigurationManager;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.http.PluginServlet;
import com.inet.http.error.ServletErrorHandlerProvider;
import com.inet.logging.LogManager;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionManager;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.ConfigHelpProvider;
import com.inet.plugin.help.HelpPage;
import com.inet.report.BaseUtils;
import com.inet.report.encode.DecoderFactory;
import com.inet.report.plugins.structure.ReportingStructureProvider;
import com.inet.report.servlets.ReportPluginServlet;
import com.inet.report.util.RenderDataUtils;
import com.inet.report.util.ReportingErrorHandlerProvider;
import com.inet.report.util.theme.ThemeCssProvider;
import com.inet.report.jsonrpc.JsonRpcPluginServlet;

/**
 * Implementation to register the reporting ServerPlugin.
 *
 * @see ReportingServerPlugin
 */
@InternalApi
@PluginInfo(id = "reporting", packages = "com.inet.report;com.inet.viewer;com.sun.java.help;com.inet.font", group = "reporting", flags = "core", version = "18.0")
public abstract class AbstractReportingServerPlugin implements ServerPlugin {

    /**
     * Access to all reports.
     */
    public static final Permission PERMISSION_EXECUTE_ALL_REPORTS;

    static {
        // The category must exist before the permission inside it is added. This block runs once
        // per class load, before any instance exists.
        Permission.createCategory("reports", 5000, "com.inet.report.plugins.structure.i18n.ConfigStructure", AbstractReportingServerPlugin.class);
        // Checked by PermissionChecker, and granted by LegacyConfigurationMigrator from old
        // execute rights.
        PERMISSION_EXECUTE_ALL_REPORTS = SystemPermissionManager.add("reporting", "reports", null, 5200, false, AbstractReportingServerPlugin.class);
    }

    /**
     * When false, reporting help, the legacy migrator, the structure provider, theme CSS, viewer
     * scripts and the report servlet are skipped. Decoders, the JSON-RPC servlet and the error
     * handler are still registered.
     */
    private boolean initReportingPlugin;

    /**
     * Create a new plugin instance with all reporting parts.
     */
    public AbstractReportingServerPlugin() {
        this(true);
    }

    /**
     * Create a new plugin instance.
     *
     * @param initReportingPlugin true if the reporting specific parts should be registered
     */
    public AbstractReportingServerPlugin(boolean initReportingPlugin) {
        // The legacy migrator is added only for the full reporting setup.
        if (initReportingPlugin) {
            ConfigurationManager.getInstance().addConfigurationMigrator(new LegacyConfigurationMigrator());
        }
        this.initReportingPlugin = initReportingPlugin;
    }


    @Override
    public void registerHelp(HelpProviderContainer helpProviderContainer) {
        if (initReportingPlugin) {
            helpProviderContainer.add(new ConfigHelpProvider("com/inet/report/plugins/help", "configuration.hs", 4050, null) { //$NON-NLS-1$ //$NON-NLS-2$
                @Override
                public boolean isVisible(HelpPage page) { // hide the security page in the designer
                    // In the designer, the security help page is hidden; every other page keeps
                    // the default visibility.
                    if (AbstractStructureProvider.isDesigner()) {
                        if (page.getKey().equalsIgnoreCase("security")) {
                            return false;
                        }
                    }
                    return super.isVisible(page);
                }
            });
        }
    }

    /**
     * Called on register the plugin.
     *
     * @param pluginManager to use for register
     */
    @Override
    public void registerExtension(ServerPluginManager pluginManager) {
        DecoderFactory.registerDefaultDecoders(pluginManager);

        // The servlet API may be absent. Probing for it first makes servlet registration skip
        // quietly. Any other failure is logged, and the registrations below still run.
        try {
            Class.forName("javax.servlet.http.HttpServlet"); //$NON-NLS-1$
            registerServlets(pluginManager);
        } catch (ClassNotFoundException e) {
            //javax.servlet was not loaded, no servlets are registered
        } catch (Throwable e) {
            BaseUtils.error(e);
        }

        if (initReportingPlugin) {
            pluginManager.register(ConfigStructureProvider.class, new ReportingStructureProvider());
            // Theme CSS is optional. A failure is logged as a warning and does not stop plugin
            // registration.
            if (pluginManager.isPluginLoaded("theme")) {
                try {
                    ThemeCssProvider.register(pluginManager);
                } catch (Throwable t) {
                    LogManager.getConfigLogger().warn("Theme resources not registered for htmlviewer.");
                    LogManager.getConfigLogger().warn(t);
                }
            }
            RenderDataUtils.registerViewerScriptExtensions(pluginManager);
        }

        // Registered whatever initReportingPlugin says and whether or not servlets exist.
        pluginManager.register(ServletErrorHandlerProvider.class, new ReportingErrorHandlerProvider());
    }

    private void registerServlets(ServerPluginManager pluginManager) {
        if (initReportingPlugin) {
            pluginManager.register(PluginServlet.class, new ReportPluginServlet());
        }
        pluginManager.register(PluginServlet.class, new JsonRpcPluginServlet());
    }

    /**
     * Called to initialize the plugin. Does nothing here.
     *
     * @param pluginManager all informations of the application environment.
     */
    @Override
    public void init(ServerPluginManager pluginManager) {
    }

    /**
     * Called on the reset of the plugin. Does nothing here.
     */
    @Override
    public void reset() {
    }

    /**
     * Called on the restart of the plugin. Does nothing here.
     */
    @Override
    public void restart() {
    }
}
