/*
 * The full reporting plugin: it adds help pages, loggers, the application description and a
 * structure provider on top of what AbstractReportingServerPlugin registers. Extra resources are
 * added only when the related plugins are loaded.
 */
package com.inet.report.plugins;

import com.inet.annotations.InternalApi;
import com.inet.classloader.I18nMessages;
import com.inet.classloader.LoaderUtils;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.logging.CoreLoggers;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.report.plugins.structure.ClearReportsStructureProvider;
import com.inet.usersandgroups.UsersAndGroups;

/**
 * Implementation to register a ServerPlugin based on {@link AbstractReportingServerPlugin}.
 */
@InternalApi
public class ReportingServerPlugin extends AbstractReportingServerPlugin {

    @Override
    public void registerHelp(HelpProviderContainer helpProviderContainer) {
        // The numbers passed to the help providers are their sort positions; the inherited
        // configuration help comes last, at 4050.
        helpProviderContainer.add(new HelpProviderImpl("documentation", 4001, null) {
        });
        helpProviderContainer.add(new HelpProviderImpl("release-information", 4002, null) {
        });
        // Users-and-groups help is only added when that manager plugin is present, and it is
        // guarded by the manager permission.
        if (ServerPluginManager.getInstance().isPluginLoaded("usersandgroupsmanager")) {
            helpProviderContainer.add(new HelpProviderImpl("usersandgroups", 9210, UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER) {
            });
        }
        // Designer help is added only if its help set is found on the classpath.
        if (LoaderUtils.getResource("help/designer.hs", this) != null) {
            helpProviderContainer.add(new HelpProviderImpl("help", "designer.hs", 4000, null) {
            });
        }
        helpProviderContainer.add(new HelpProviderImpl("javaviewer", 4100, null) {
        });
        super.registerHelp(helpProviderContainer);
    }

    @Override
    public void registerExtension(ServerPluginManager pluginManager) {
        CoreLoggers.addLoggers("Reporting", "Config", "Designer", "Task Planner", "Statistics", "Remotegui", "Cache");
        // Registered before super so the application description is in place before the base
        // plugin registers decoders, servlets and providers.
        pluginManager.register(ApplicationDescription.class, new ClearReportsApplicationDescription());
        super.registerExtension(pluginManager);
        // This provider is added after the base ReportingStructureProvider, so both are
        // registered.
        pluginManager.register(ConfigStructureProvider.class, new ClearReportsStructureProvider());
        if (pluginManager.isPluginLoaded("remotegui")) {
            // When the remote GUI is loaded, this plugin's i18n messages are bundled into a
            // JavaScript file named remotegui.lib.js for the remotegui plugin.
            FileCombiner.CombinedFile combiner = new FileCombiner.CombinedFile("application/x-javascript; charset=utf-8");
            combiner.addMessages(new I18nMessages("com/inet/report/plugins/i18n/LanguageResources", this));
            pluginManager.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", "remotegui.lib.js", combiner));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(ServerPluginManager pluginManager) {
        // Only delegates to the base implementation.
        super.init(pluginManager);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        super.reset();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restart() {
        super.restart();
    }

}
