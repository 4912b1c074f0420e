/*
 * Runs ping through the shell framework it extends and turns the output into a PingResult. The
 * Builder gathers options with defaults and limits and hands them to the private constructor.
 * prepare() formats them into the inherited command string, and parseOutput copies them into a new
 * PingResult, records stderr as status and exception, and passes stdout to PingParser.
 */
package net.galtator;

import app.sdk.diagnostics.core.shell.ShellCommand;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class PingTask extends ShellCommand<PingResult> {

    private int count;//-c 发包次数
    private float interval;//-i 包间隔时间，不得小于200ms
    private int packetSize;//-s 指定发包大小（byte）
    private String host;//要ping的目标
    private float timeout;//-w 指定收包超时时间
    private int ttl;//-t

    @Override
    public void prepare() {
        // Locale.ROOT forces '.' as the decimal separator so -i and -w stay numeric on any device
        // locale. With the defaults and host example.com this gives "ping -c4  -i1.0000  -s56
        // -t128  -w4.0000  example.com".
        command = String.format(Locale.ROOT, "ping -c%d  -i%.4f  -s%d  -t%d  -w%.4f  %s", count, interval, packetSize, ttl, timeout, host);
    }

    @Override
    public PingResult parseOutput(List<String> result, List<String> error) {
        PingResult pingResult = new PingResult();
        pingResult.setTargetDomain(host);
        pingResult.setCount(count);
        pingResult.setTtl(ttl);
        pingResult.setInterval(interval);
        pingResult.setPacketSize(packetSize);
        pingResult.setTimeout(timeout);
        // Any stderr output makes the status 0, but stdout is still parsed, so partial results can
        // appear next to the exception text.
        if (error.size() > 0) {
            pingResult.setStatus(0);
            pingResult.setException(error.toString());
        } else {
            pingResult.setStatus(1);
        }
        PingParser.parseOutput(result, pingResult);

        return pingResult;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "ping -c%d  -i%.4f  -s%d  -t%d  -w%.4f  %s", count, interval, packetSize, ttl, timeout, host);
    }

    /**
     * Instances come only from the Builder.
     */
    private PingTask() {
    }

    private PingTask(Builder builder) {
        host = builder.host;
        count = builder.count;
        ttl = builder.ttl;
        interval = builder.interval;
        packetSize = builder.packetSize;
        timeout = builder.timeout;

    }

    public static class Builder {
        /**
         * The first character excludes '-', so a host cannot be read as a ping option. Spaces and
         * shell characters such as ';' fail the match, which matters because the host is placed
         * straight into the command line.
         */
        private static final Pattern HOST_PATTERN = Pattern.compile("[A-Za-z0-9_.:%][A-Za-z0-9_.:%-]*");

        /**
         * Defaults are 4 packets, a 1 s interval, 56 data bytes, a 4 s timeout and TTL 128.
         */
        private int count = 4;//-c 发包次数
        private float interval = 1;//-i 包间隔
        private int packetSize = 56;//-s 指定发包大小（byte）
        private String host;//要ping的目标
        private float timeout = 4;//-w 指定收包超时时间
        private int ttl = 128;

        public PingTask build() {
            return new PingTask(this);
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setInterval(float interval) {
            // Values below 0.2 are raised, so 0.05 becomes 0.2; there is no upper limit.
            if (interval < 0.2) {
                this.interval = (float) 0.2;
            } else {
                this.interval = interval;
            }
            return this;
        }

        public Builder setPacketSize(int packetSize) {
            // Sizes above 65507 are clamped to 65507; smaller values, including negatives, pass
            // unchanged.
            if (packetSize > 65507) {
                this.packetSize = 65507;
            } else {
                this.packetSize = packetSize;
            }
            return this;
        }

        public Builder setHost(String host) {
            // A null host skips the check and is stored as is.
            if (host != null && !HOST_PATTERN.matcher(host).matches()) {
                throw new IllegalArgumentException("Invalid host: " + host);
            }
            this.host = host;
            return this;
        }

        public Builder setTimeout(float timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setTtl(int ttl) {
            // 255 is the largest value the IP TTL field can hold; higher values are clamped to it
            // and lower ones pass unchanged.
            if (ttl > 255) {
                this.ttl = 255;
            } else {
                this.ttl = ttl;
            }
            return this;
        }
    }
}
