/*
 * Turns the stdout lines of a ping command into fields of a caller-supplied PingResult.
 * parseOutput feeds every non-empty line to four static parsers in a fixed order. Each parser
 * checks the line for its own keywords (target header, per-packet reply, packet summary or rtt
 * statistics) and returns without effect when they are absent, so a line changes only the fields
 * its parser recognises. Reply lines become PingReply objects kept at index icmp_seq - 1 of the
 * result's list, with gaps filled by placeholders, and after all lines the list is padded up to
 * the requested count. Numbers that a matched line fails to yield stay at -1.
 */
package net.galtator;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

import net.probe.upload.NumberUtils;

public class PingParser {
    /**
     * 逐行ping output　解析　每次请求的结果
     * 例子：
     * 64 bytes from &lt;ip&gt;: icmp_seq=1 ttl=53 time=8.34 ms
     *
     * @param output ping output
     * @param result  ping 的结果
     */
    private static void parseReply(String output, PingResult result) {

        // Lines without "icmp_seq" are not per-packet replies (header, summary or rtt lines) and
        // are ignored here.
        if (!output.contains("icmp_seq")) {
            return;
        }
        // These defaults stay -1 (address "-1") for any value the line lacks or that fails to
        // parse.
        float time = -1;
        int icmpSeq = -1, ttl = -1;
        int bytes = -1;
        String address = "-1";

        final PingReply pingReply = new PingReply();

        if (output.contains("from") || output.contains("From")) {
            if (output.contains(":")) {
                int indexFrom;
                int indexColon;
                if (output.contains("from")) {
                    indexFrom = output.indexOf("from");
                } else {
                    indexFrom = output.indexOf("From");
                }
                indexFrom += 4;

                indexColon = output.indexOf(":");
                address = output.substring(indexFrom + 1, indexColon);//target ip
            }
        }

        // A TTL-exceeded line has no bytes, ttl or time fields, so only the sequence number and
        // the hop address are read and the rest stay -1.
        if (output.contains("Time to live exceeded")) {//这里要自己造packet
            try {
                if (output.contains("icmp_seq=") && output.contains("Time to live exceeded")) {
                    int indexIcmpSeq = output.indexOf("icmp_seq");
                    int indexIcmpSeqEqual = indexIcmpSeq + "icmp_seq".length();
                    int indexRetries = output.indexOf("Time to live exceeded");
                    // The sequence number is the text between "icmp_seq=" and the character before
                    // "Time to live exceeded", trimmed.
                    icmpSeq = Integer.valueOf(output.substring(indexIcmpSeqEqual + 1, indexRetries - 1).trim());
                }
                // When the hop is printed as "name (ip)", only the text inside the first pair of
                // parentheses is kept.
                if (address.contains("(") && address.contains(")")) {// 当有ttl超时时，防备出现 DNS地址 与IP地址的情况
                    int indexBracket1 = address.indexOf("(");
                    int indexBracket2 = address.indexOf(")");
                    address = address.substring(indexBracket1 + 1, indexBracket2);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Each field is the text between "key=" and the character before the next key,
                // trimmed; indexOf finds the first occurrence of each key. For the example line
                // this gives bytes "64" (before " bytes"), icmp_seq "1", ttl "53" and time "8.34"
                // (before " ms").
                if (output.contains("bytes")) {
                    int indexBytes = output.indexOf("bytes");
                    bytes = Integer.valueOf(output.substring(0, indexBytes - 1).trim());
                }
                if (output.contains("icmp_seq=") && output.contains("ttl")) {
                    int indexIcmpSeq = output.indexOf("icmp_seq");
                    int indexIcmpSeqEqual = indexIcmpSeq + "icmp_seq".length();
                    int indexTtl = output.indexOf("ttl");
                    icmpSeq = Integer.valueOf(output.substring(indexIcmpSeqEqual + 1, indexTtl - 1).trim());
                }
                if (output.contains("ttl=") && output.contains("time")) {
                    int indexTtlEqual = output.indexOf("ttl") + "ttl".length();
                    int indexTime = output.indexOf("time");
                    ttl = Integer.valueOf(output.substring(indexTtlEqual + 1, indexTime - 1).trim());
                }
                if (output.contains("time=") && output.contains("ms")) {
                    int indexTimeEqual = output.indexOf("time") + "time".length();
                    int indexMs = output.indexOf("ms");
                    time = Float.valueOf(output.substring(indexTimeEqual + 1, indexMs - 1).trim());
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pingReply.setBytes(bytes);
        pingReply.setAddress(address);
        pingReply.setIcmpSeq(icmpSeq);
        pingReply.setTtl(ttl);
        pingReply.setTime(NumberUtils.roundTo2Float(time));
        pingReply.setReceived(true);

        LinkedList<PingReply> replies;
        replies = result.getReplies();
        // A reply without a positive sequence number cannot be placed in the positional list, so
        // it is dropped and the result is left unchanged.
        if (icmpSeq <= 0) {
            return;
        }
        // Index icmp_seq - 1 holds that sequence's reply. An existing slot, such as an earlier
        // placeholder, is overwritten; a later one is reached by first appending placeholders.
        // Example: with 1 entry and icmp_seq=4, placeholders go to indexes 1 and 2 and the reply
        // to index 3.
        if (replies != null) {  //LinkedList<PingReply> replies不为空
            if (icmpSeq <= replies.size()) {
                replies.set(icmpSeq - 1, pingReply);//min icmp_seq = 1
            } else {
                for (int i = replies.size(); i < icmpSeq - 1; i++) {//补丢包
                    PingReply reply = new PingReply();
                    reply.setReceived(false);
                    replies.add(reply);
                }
                replies.add(pingReply);
            }
        } else {
            // With no list yet, a new one is built the same way, so icmp_seq=3 yields two
            // placeholders followed by the reply.
            replies = new LinkedList<>();
            for (int i = replies.size(); i < icmpSeq - 1; i++) {//补丢包
                PingReply reply = new PingReply();
                reply.setReceived(false);
                replies.add(reply);
            }
            replies.add(pingReply);
        }
        // Storing the list back matters only when a new list was created above; otherwise the same
        // list was changed in place.
        result.setReplies(replies);

    }

    /**
     * 解析ping 统计信息
     */
    private static void parseSummary(String output, PingResult result) {
        int packetSend = -1;
        int packetReceived = -1;
        float loosPercent = -1;
        int totalTime = -1;

        // Runs only on the summary line, e.g. "4 packets transmitted, 3 received, 25% packet loss,
        // time 3004ms"; any other line returns without touching the result.
        if (output.contains("packets") && output.contains("received")
                && output.contains("loss") && output.contains("time")
                && output.contains("%")) {

            try {
                int indexPackets = output.indexOf("packets");
                int indexSend = indexPackets - 1;

                // The sent count is everything before the space that precedes "packets": "4".
                packetSend = Integer.valueOf(output
                        .substring(0, indexSend));

                // The received count lies between the first ", " and the space before "received":
                // "3".
                String packetReceivedString = output.substring(0, output.indexOf("received"));
                packetReceived = Integer.valueOf(packetReceivedString.substring(packetReceivedString.indexOf(",") + 2, packetReceivedString.length() - 1));

                // Loss is the text after the last comma before "%", " 25"; Float.valueOf accepts
                // the surrounding whitespace, and dividing by 100 stores the fraction 0.25. Using
                // the last comma means an extra ", +N errors" field before the percentage does not
                // shift the result.
                String loss = output.substring(0, output.indexOf("%"));
                String loosPercentString = loss.substring(loss.lastIndexOf(",") + 1, loss.length());
                loosPercent = Float.valueOf(loosPercentString) / 100;

                // Total time is the text after "time " up to "ms", here 3004; a line without "ms"
                // leaves it at -1.
                String time = output.substring(output.indexOf("time") + "time".length() + 1);
                if (time.contains("ms")) {
                    totalTime = Integer.valueOf(time.substring(0, time.indexOf("ms")));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return;
        }

        // Reached even after a caught parse failure, so values read before it are kept and the
        // rest are written as -1.
        result.setPacketsSent(packetSend);
        result.setPacketsReceived(packetReceived);
        result.setLossPercent(loosPercent);
        result.setTotalTime(totalTime);
    }

    /**
     * 解析ping 统计信息
     */
    private static void parseRttStats(String output, PingResult result) {
        float minTime = -1, avgTime = -1, maxTime = -1, mdev = -1;
        // Matches a line like "rtt min/avg/max/mdev = 7.9/8.3/8.9/0.4 ms": the text after "="
        // splits on "/" into " 7.9", "8.3", "8.9" and "0.4 ms".
        if (output.contains("min") && output.contains("avg")
                && output.contains("max") && output.contains("mdev")) {

            try {
                if (output.contains("=")) {
                    int rttIndex = output.indexOf("=");
                    final String targetString = output.substring(rttIndex + 1);
                    if (targetString.contains("/")) {
                        final String[] tar = targetString.split("/");
                        if (tar != null && tar.length >= 4) {
                            minTime = Float.valueOf(tar[0].trim());
                            avgTime = Float.valueOf(tar[1]);
                            maxTime = Float.valueOf(tar[2]);

                            if (tar[3].contains(" ")) {
                                // mdev is cut at the first space to drop the unit, giving 0.4;
                                // without a space it stays -1.
                                mdev = Float.valueOf(tar[3].substring(0, tar[3].indexOf(" ")));
                            }
                        }
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Written whenever the keywords matched, so a failed parse writes -1 for every field
            // it did not reach.
            result.setMinTime(minTime);
            result.setMaxTime(maxTime);
            result.setAvgTime(avgTime);
            result.setMdev(mdev);
        }
    }

    /**
     * 解析ping 的目标域名和ip地址
     */
    private static void parseTarget(String output, PingResult result) {
        if (output.contains("PING") && output.contains("(")
                && output.contains(")")) {
            int indexBracket1 = output.indexOf("(");
            int indexBracket2 = output.indexOf(")");
            String address = "-1";
            try {
                address = output.substring(indexBracket1 + 1, indexBracket2);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            result.setTargetIp(address);
        }
    }

    /**
     * Fills and returns the same result object; a null or empty list returns it untouched, with no
     * padding.
     */
    public static PingResult parseOutput(List<String> output, PingResult result) {
        if (output != null && output.size() > 0) {
            for (int i = 0; i < output.size(); i++) {
                final String line = output.get(i);
                if (!TextUtils.isEmpty(line)) {
                    // Every parser sees every non-empty line and acts only when its own keywords
                    // are present.
                    parseTarget(line, result);
                    parseReply(line, result);
                    parseSummary(line, result);
                    parseRttStats(line, result);
                }
            }

            //补丢包
            LinkedList<PingReply> replies = result.getReplies();
            if (replies == null) {
                replies = new LinkedList<>();
            }

            // Pads so the list holds at least getCount() entries: with count 4 and replies for
            // sequences 1 and 2, two placeholders are appended. A longer list is not trimmed.
            if (replies.size() < result.getCount()) {
                for (int i = replies.size(); i < result.getCount(); i++) {//补丢包
                    PingReply reply = new PingReply();
                    reply.setReceived(false);
                    replies.add(reply);
                }
            }
        }
        return result;
    }

}
