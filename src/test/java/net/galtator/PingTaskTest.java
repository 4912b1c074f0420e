/*
 * Tests PingTask's parsing of ping output and its builder's host check without depending on the
 * machine, plus one real run. parseOutput takes stdout lines and stderr lines. The loopback sample
 * must yield status 1, the target host, two replies, 0% loss and 0.048 as the average time. Any
 * stderr line must yield status 0 with exception text. execute runs the system ping, so that test
 * accepts either success or a recorded exception. A host beginning with "-" is refused by setHost
 * itself.
 */
package net.galtator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PingTaskTest {

    /** What the system ping prints for two packets to loopback. */
    private static final List<String> LOOPBACK_OUTPUT = Arrays.asList(
            "PING 127.0.0.1 (127.0.0.1) 56(84) bytes of data.",
            "64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.045 ms",
            "64 bytes from 127.0.0.1: icmp_seq=2 ttl=64 time=0.051 ms",
            "",
            "--- 127.0.0.1 ping statistics ---",
            "2 packets transmitted, 2 received, 0% packet loss, time 1001ms",
            "rtt min/avg/max/mdev = 0.045/0.048/0.051/0.003 ms");

    @Test
    public void loopbackOutputGivesRepliesAndSummary() {
        PingTask task = new PingTask.Builder().setHost("127.0.0.1").setCount(2).build();
        PingResult result = task.parseOutput(LOOPBACK_OUTPUT, Collections.<String>emptyList());

        // Status 1 marks a successful parse. In the stderr test below it is 0.
        assertEquals(1, result.getStatus());
        assertEquals("127.0.0.1", result.getTargetDomain());
        assertEquals(2, result.getReplies().size());
        assertEquals(0f, result.getLossPercent(), 0.001f);
        // 0.048 is the second field (avg) of the rtt min/avg/max/mdev line.
        assertEquals(0.048f, result.getAvgTime(), 0.0001f);
    }

    @Test
    public void runAgainstLoopbackAlwaysAnswersForTheHost() {
        // A count of 1 and a timeout of 2 keep the real run short.
        PingResult result = new PingTask.Builder().setHost("127.0.0.1").setCount(1).setTimeout(2).build().execute();
        assertEquals("127.0.0.1", result.getTargetDomain());
        // Without a ping program on the machine the failure is the result's exception.
        assertTrue(result.getStatus() == 1 || !result.getException().isEmpty());
    }

    @Test(expected = IllegalArgumentException.class)
    public void hostThatLooksLikeAnOptionIsRefused() {
        // A host starting with "-" would reach ping as an option, so setHost throws before build
        // is reached.
        new PingTask.Builder().setHost("-f");
    }

    @Test
    public void stderrMarksFailure() {
        PingTask task = new PingTask.Builder().setHost("127.0.0.1").build();
        // Empty stdout and a single stderr line are enough to mark the run failed.
        PingResult result = task.parseOutput(Collections.<String>emptyList(), Arrays.asList("ping: unknown host"));
        assertEquals(0, result.getStatus());
        assertFalse(result.getException().isEmpty());
    }
}
