/*
 * Reloads mapper XML files that sit on the file system whenever they are created or modified, so
 * edits take effect without a restart. watch() collects those files, registers their parent
 * directories and starts one thread that matches each event to a known file and calls reload.
 * reload reads the namespace, removes what the file or namespace put into the shared
 * Configuration, then parses the file again.
 */
package com.torrorex.mybatis;

import com.baomidou.mybatisplus.autoconfigure.MybatisPlusProperties;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.builder.xml.XMLMapperEntityResolver;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.parsing.XPathParser;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;

/**
 * @Description : 监视 mapper xml 文件, 修改后不重启即重新加载
 */
public class MapperWatcher {
    private static final Logger log = LoggerFactory.getLogger(MapperWatcher.class);

    private final SqlSessionFactory sqlSessionFactory;
    private final MybatisPlusProperties mybatisPlusProperties;
    /**
     * When true the watcher thread does not keep the JVM running.
     */
    private final boolean daemon;

    public MapperWatcher(SqlSessionFactory sqlSessionFactory, MybatisPlusProperties mybatisPlusProperties, boolean daemon) {
        this.sqlSessionFactory = sqlSessionFactory;
        this.mybatisPlusProperties = mybatisPlusProperties;
        this.daemon = daemon;
    }

    public void watch() throws IOException {
        WatchService watchService = FileSystems.getDefault().newWatchService();
        // Filled completely before the thread starts and only read afterwards; Thread.start makes
        // the filled map visible to the thread.
        Map<Path, Resource> files = new HashMap<>();
        for (Resource resource : mybatisPlusProperties.resolveMapperLocations()) {
            //只监视文件系统上的 xml, jar 包里的不监视
            if (resource.isFile()) {
                Path path = resource.getFile().toPath();
                files.put(path, resource);
                // A directory holding several mappers is registered once per file, but the service
                // returns the same key, so its events are not duplicated.
                path.getParent().register(watchService, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_CREATE);
            }
        }
        Thread thread = new Thread(() -> {
            while (true) {
                WatchKey key;
                try {
                    key = watchService.take();
                } catch (InterruptedException e) {
                    return;
                }
                for (WatchEvent<?> event : key.pollEvents()) {
                    if (!(event.context() instanceof Path)) continue;
                    // Event contexts are names relative to the watched directory, so they are
                    // resolved against it to match the map keys; other files there give null and
                    // are ignored.
                    Resource resource = files.get(((Path) key.watchable()).resolve((Path) event.context()));
                    if (resource != null) reload(resource);
                }
                // Without reset the key stays signalled and that directory delivers no further
                // events.
                key.reset();
            }
        }, "MapperWatcher");
        thread.setDaemon(daemon);
        thread.start();
    }

    private void reload(Resource resource) {
        Configuration configuration = sqlSessionFactory.getConfiguration();
        // The same string is passed to XMLMapperBuilder below, so it matches the resource recorded
        // on each statement and in loadedResources.
        String name = resource.toString();
        try {
            String namespace;
            try (InputStream in = resource.getInputStream()) {
                namespace = new XPathParser(in, true, configuration.getVariables(), new XMLMapperEntityResolver())
                        .evalNode("/mapper").getStringAttribute("namespace");
            }
            //移除这个文件上次加载的内容
            ((Collection<?>) configuration.getMappedStatements()).removeIf(ms -> ms instanceof MappedStatement && name.equals(((MappedStatement) ms).getResource()));
            // The trailing dot keeps namespace a.ItemMapper from matching a.ItemMapperX.query
            // while still matching a.ItemMapper.query.
            Predicate<String> inNamespace = id -> id.startsWith(namespace + ".");
            configuration.getResultMapNames().removeIf(inNamespace);
            configuration.getParameterMapNames().removeIf(inNamespace);
            configuration.getKeyGeneratorNames().removeIf(inNamespace);
            configuration.getSqlFragments().keySet().removeIf(inNamespace);
            configuration.getCacheNames().remove(namespace);
            // parse() skips any resource already in this private set, so without removing the name
            // the reload would do nothing.
            Field loadedResources = Configuration.class.getDeclaredField("loadedResources");
            loadedResources.setAccessible(true);
            ((Set<?>) loadedResources.get(configuration)).remove(name);

            try (InputStream in = resource.getInputStream()) {
                new XMLMapperBuilder(in, configuration, name, configuration.getSqlFragments()).parse();
            }
            log.info("重新加载 mapper " + name);
        } catch (Exception e) {
            // Failures are logged, not thrown, so the thread keeps watching for later edits.
            log.error("重新加载 mapper 失败 " + name, e);
        }
    }
}
