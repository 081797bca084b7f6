/*
 * Halo plugin entry point: start registers the LinkStorage extension type and schedules
 * LinksSubmitService.cleanLinks on a cron expression read from the cached plugin settings, and
 * stop cancels that task, shuts the scheduler down and unregisters the type. stop uses the task
 * handle that start assigns, so it must only follow a successful start.
 */
package site.melvitro.linksSubmit;

import java.util.concurrent.ScheduledFuture;

import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Component;

import run.halo.app.extension.SchemeManager;
import run.halo.app.plugin.BasePlugin;
import run.halo.app.plugin.PluginContext;

import site.melvitro.linksSubmit.scheme.LinkStorage;
import site.melvitro.linksSubmit.service.LinksSubmitService;
import site.melvitro.linksSubmit.utils.PluginCacheManager;

/**
 * 插件入口：启动时注册 LinkStorage 并按配置的 cron 定时清理友链，停止时撤销
 */
@Component
public class LinksSubmitPlugin extends BasePlugin {

    /**
     * Registers and unregisters the LinkStorage extension type.
     */
    private final SchemeManager schemeManager;
    private final LinksSubmitService linksSubmitService;
    /**
     * Source of the plugin settings; only the cron expression is read from it, once at start.
     */
    private final PluginCacheManager pluginCacheManager;

    /**
     * 清理友链的定时器
     */
    private final ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
    /**
     * 清理友链的定时任务
     */
    private ScheduledFuture<?> cleanLinksTask;

    /**
     * All collaborators are injected by the plugin container.
     */
    public LinksSubmitPlugin(PluginContext pluginContext, SchemeManager schemeManager,
        LinksSubmitService linksSubmitService, PluginCacheManager pluginCacheManager) {
        super(pluginContext);
        this.schemeManager = schemeManager;
        this.linksSubmitService = linksSubmitService;
        this.pluginCacheManager = pluginCacheManager;
    }

    @Override
    public void start() {
        schemeManager.register(LinkStorage.class);
        // The expression is read only here, so a changed setting takes effect at the next start.
        String cron = pluginCacheManager.getConfig().getBasicSetting().getCleanLinksCornExpression();
        // The scheduler must be initialized before schedule can run tasks.
        taskScheduler.initialize();
        // The returned handle is kept so stop can cancel future runs.
        cleanLinksTask = taskScheduler.schedule(linksSubmitService::cleanLinks, new CronTrigger(cron));
    }

    @Override
    public void stop() {
        // false lets a clean-up already running finish instead of interrupting it.
        cleanLinksTask.cancel(false);
        taskScheduler.shutdown();
        // Looks up the registered scheme for LinkStorage and removes it, undoing the register call
        // in start.
        schemeManager.unregister(schemeManager.get(LinkStorage.class));
    }
}
