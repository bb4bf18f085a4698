/*
 * Wraps another OutputStream, forwarding every write and reporting the running byte count and an
 * expected total to a Listener after each write.
 */
package ldm.com.himnario.business.dropbox;

import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends OutputStream {
    public interface Listener {
        public void progress(long completed, long totalSize);
    }

    private Listener listener;
    private OutputStream underlying;
    /**
     * Sum of the bytes passed to the underlying stream; totalSize is only reported, never
     * enforced.
     */
    private long completed;
    private long totalSize;

    public ProgressOutputStream(long totalSize, OutputStream underlying, Listener listener) {
        this.underlying = underlying;
        this.listener = listener;
        this.completed = 0;
        this.totalSize = totalSize;
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        underlying.write(buffer, offset, count);
        track(count);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        underlying.write(buffer);
        track(buffer.length);
    }

    /**
     * The single-byte write prints an IOException's stack trace instead of throwing it, and that
     * byte is not tracked.
     */
    @Override
    public void write(int oneByte) {
        try {
            underlying.write(oneByte);
            track(1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is called after every write, so a single write of 4096 bytes raises completed
     * by 4096 in one callback.
     */
    private void track(int justCompleted) {
        completed += justCompleted;
        listener.progress(completed, totalSize);
    }
}
