/*
 * Keeps one DelegatingLogger per name, and all of them share the single LinkedBlockingQueue that
 * callers read through getLogQueue. Each logger is given the enabled flag as it stands when it is
 * created, as a boolean value, so enable affects only loggers built afterwards.
 */
package com.yourcompany.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class LoggerContext implements ILoggerFactory
{
    boolean enabled = false;
    final Map<String, DelegatingLogger> loggers = new HashMap<String, DelegatingLogger>();
    final LinkedBlockingQueue<CommandContext> logQueue = new LinkedBlockingQueue<CommandContext>();

    public synchronized LogSink getLogger(String name)
    {
        // synchronized in case two threads call getLogger at the same time
        // with the same name
        DelegatingLogger logger = loggers.get(name);
        if (logger == null)
        {
            logger = new DelegatingLogger(name, logQueue, enabled);
            loggers.put(name, logger);
        }
        return logger;
    }

    public synchronized List<String> getLoggerNames()
    {
        return new ArrayList<>(loggers.keySet());
    }

    public synchronized List<DelegatingLogger> getLoggers()
    {
        return new ArrayList<DelegatingLogger>(loggers.values());
    }

    public LinkedBlockingQueue<CommandContext> getLogQueue()
    {
        return logQueue;
    }

    public void enable()
    {
        enabled = true;
    }

    public synchronized void reset()
    {
        loggers.clear();
        // After this, getLogger builds fresh loggers, and enabled keeps its current value.
        logQueue.clear();
    }
}
