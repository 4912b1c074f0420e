package com.video.master.media.pcm;

/**
 * PCM中每个采样数据的解码与编码
 */
public class PcmSampleCodec {
    /**
     * 2个short数据混音
     *
     * @param byteLeft0  第一个采样的第一个字节
     * @param byteRight0 第一个采样的第二个字节
     * @param byteLeft1  第二个采样的第一个字节
     * @param byteRight1 第二个采样的第二个字节
     * @param bigEndian  true 时第一个字节为高位
     * @return byte[] 混合2个byte的数据
     */
    public static byte[] mixSamples(byte byteLeft0, byte byteRight0, byte byteLeft1, byte byteRight1, boolean bigEndian) {
        // 根据大小端模式获得short数据
        short sampleValue0 = bytesToShort(byteLeft0, byteRight0, bigEndian);
        // Halving each value before adding keeps the sum in short range: 32767/2 + 32767/2 =
        // 32766. Each half truncates toward zero, so 1 and 1 mix to 0.
        short sampleValue1 = bytesToShort(byteLeft1, byteRight1, bigEndian);
        // 计算出2个sample值
        // 合成后相当于求平均值
        short mixedSample = (short) (sampleValue0 / 2 + sampleValue1 / 2);
        // 混音后的数据转换为bytes
        return shortToBytes(mixedSample, bigEndian);
    }

    /**
     * 1个short数据解码为两个字节数据
     *
     * @param sample 目标采样数据
     * @param bigEndian true 时第一个字节为高位
     * @return byte[] 采样数据编码后的双字节数据
     */
    public static byte[] shortToBytes(short sample, boolean bigEndian) {
        byte[] ret = new byte[2];
        // true writes big-endian (high byte first); false writes little-endian.
        if (bigEndian) {
            // 低位数据写在第二个字节
            ret[1] = (byte) (sample & 0xff);
            // 移位获得高位数据写在第一个字节
            ret[0] = (byte) ((sample >> 8) & 0xff);
        } else {
            ret[0] = (byte) (sample & 0xff);
            ret[1] = (byte) ((sample >> 8) & 0xff);
        }
        return ret;
    }

    /**
     * 根据2个byte生成short数据
     *
     * @param sampleMSB 采样的第一个字节
     * @param sampleLSB 采样的第二个字节
     * @param bigEndian true 时第一个字节为高位
     * @return short 还原后的采样数据
     */
    public static short bytesToShort(byte sampleMSB, byte sampleLSB, boolean bigEndian){
        // Masking with 0xff stops a negative byte from sign-extending over the other byte. With
        // bigEndian false, 0x34, 0x12 gives 0x1234.
        short ret = 0;
        if (bigEndian){
            // 第一个字节为高位
            ret |= (sampleMSB & 0xff);
            ret = (short) (ret << 8);
            // 第二个字节为低位
            ret |= (sampleLSB & 0xff);
        }else{
            ret |= (sampleLSB & 0xff);
            ret = (short) (ret << 8);
            ret |= (sampleMSB & 0xff);
        }
        return ret;
    }
}
