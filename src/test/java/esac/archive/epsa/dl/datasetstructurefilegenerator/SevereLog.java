/*
 * A java.util.logging handler registered on the logger named after one class. It stores the raw
 * message of each record at SEVERE level or above, until close detaches it.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Test helper: collects the error messages that one class logs, from creation until close().
 */
public final class SevereLog extends Handler {

    public final List<String> messages = new ArrayList<String>();

    private final Logger logger;

    public SevereLog(Class<?> source) {
        logger = Logger.getLogger(source.getName());
        logger.addHandler(this);
    }

    @Override
    public void publish(LogRecord record) {
        // Compared by intValue, so levels above SEVERE, standard or custom, are counted too.
        if (record.getLevel().intValue() >= Level.SEVERE.intValue()) {
            messages.add(record.getMessage());
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
        logger.removeHandler(this);
    }
}
