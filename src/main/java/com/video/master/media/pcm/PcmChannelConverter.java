/*
 * Rewrites raw PCM byte arrays between one and two channels, optionally with a target sample width
 * of one or two bytes, using PcmSampleCodec to pack and unpack little-endian 16-bit values. Both
 * public methods are stateless. They return the input array itself, not a copy, when the channel
 * counts match or the requested case is not handled, so callers must not assume a fresh buffer.
 * Any channel pair other than 1 to 2 or 2 to 1 falls through every switch and also returns the
 * input.
 */
package com.video.master.media.pcm;

/**
 * pcm数据通道数转换
 */
public class PcmChannelConverter {

    /**
     * 通道数转换
     * 目前只转换单双声道
     *
     * @param sourceChannel 原声道数
     * @param targetChannel 目标声道数
     * @param pcmDataArray  pcm数据
     * @return 转换后的pcm数据
     */
    public static byte[] convertChannels(int sourceChannel, int targetChannel, byte[] pcmDataArray) {
        if (sourceChannel == targetChannel) {
            return pcmDataArray;
        }
        byte[] result = pcmDataArray;
        int sourceDataLength = pcmDataArray.length;
        //
        // 当前只支持1、2 通道互转
        // 其他声道数不允许转换
        //
        switch (sourceChannel) {
            case 1: {
                if (targetChannel == 2) {
                    // 将单声道转换为双声道
                    result = new byte[sourceDataLength * 2];
                    // Each source byte becomes one little-endian 16-bit value, so the output is
                    // exactly twice as long. For example, byte 16 gives 16 * 256 = 4096 = 0x1000,
                    // written as 0x00, 0x10, and byte -1 gives -256, written as 0x00, 0xFF.
                    for (int index = 0; index < sourceDataLength; index++) {
                        // 将byte数据左移至两个byte
                        short data = (short) (pcmDataArray[index] * 256);
                        byte[] dataBytes = PcmSampleCodec.shortToBytes(data, false);
                        result[index * 2] = dataBytes[0];
                        result[index * 2 + 1] = dataBytes[1];
                    }
                }
                break;
            }
            case 2: {
                if (targetChannel == 1) {
                    // 将双声道转换为单声道
                    // 每2个字节合成1个字节
                    final int targetDataLength = sourceDataLength / 2;
                    result = new byte[targetDataLength];
                    // Each pair is read as a little-endian short and divided by 256, which
                    // truncates toward zero. For example, 0x00, 0x10 gives 4096 / 256 = 16, while
                    // 0xFF, 0xFF (-1) gives 0.
                    for (int index = 0; index < targetDataLength; index++) {
                        // 两个字节合成一个short数据
                        short leftChannelData = PcmSampleCodec.bytesToShort(
                                pcmDataArray[index * 2],
                                pcmDataArray[index * 2 + 1],
                                false
                        );
                        // 单声道时消减至byte级别
                        short signalChannelData = (short) (leftChannelData / 256);
                        // 写入合成后的结果
                        result[index] = (byte) signalChannelData;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        return result;
    }

    /**
     * 通道数和每个采样点的数据及为转换
     * 目前只转换单双声道
     * 每个采样点的字节长度只支持1、2
     *
     * @param sourceChannel    原声道数
     * @param targetChannel    目标声道数
     * @param targetByteLength 目标每个采样点的字节长度
     * @param pcmDataArray     原pcm数据
     * @return byte[] 转换位宽和通道后的pcm数据
     */
    public static byte[] convertChannelsAndBits(int sourceChannel, int targetChannel, int targetByteLength, byte[] pcmDataArray) {
        if (sourceChannel == targetChannel) {
            return pcmDataArray;
        }
        // 只支持 1、2 通道间转换
        // 每个采样点的字节长度只支持 1、2
        byte[] result = pcmDataArray;
        // Any other width returns the input unchanged. Width 1 treats each byte as one sample, and
        // width 2 treats each aligned byte pair as one little-endian sample.
        if (targetByteLength == 1 || targetByteLength == 2) {
            int sourceDataLength = pcmDataArray.length;
            switch (sourceChannel) {
                case 1: {
                    if (targetChannel == 2) {
                        // 将单声道转换为双声道
                        result = new byte[sourceDataLength * 2];
                        switch (targetByteLength) {
                            case 1: {
                                // Each byte is written to both the left and right slot of one
                                // output frame; for example, [5, 7] becomes [5, 5, 7, 7].
                                for (int index = 0; index < sourceDataLength; index++) {
                                    // 将单字节数据转换至双字节中
                                    result[index * 2] = pcmDataArray[index];
                                    result[index * 2 + 1] = result[index * 2];
                                }
                                break;
                            }
                            case 2: {
                                // Steps through one 2-byte sample per pass and writes it twice,
                                // starting at pointIndex = index * 2; for example, [a, b, c, d]
                                // becomes [a, b, a, b, c, d, c, d]. The source length must be
                                // even, because index + 1 is read on every pass.
                                for (int index = 0; index < sourceDataLength; index += 2) {
                                    // 将byte数据复制到另一个双字节中
                                    byte sample1 = pcmDataArray[index];
                                    byte sample2 = pcmDataArray[index + 1];
                                    // 采样点
                                    int pointIndex = index * 2;
                                    // 写入两个数据
                                    result[pointIndex] = sample1;
                                    result[pointIndex + 1] = sample2;
                                    // 复制到另一个采样点中
                                    result[pointIndex + 2] = sample1;
                                    result[pointIndex + 3] = sample2;
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    if (targetChannel == 1) {
                        final int targetDataLength = sourceDataLength / 2;
                        result = new byte[targetDataLength];
                        // 将双声道转换为单声道
                        switch (targetByteLength) {
                            case 1: {
                                // 转换为单声道需要原始数据2个数据合成1个
                                for (int index = 0; index < targetDataLength; index++) {
                                    int pointIndex = index * 2;
                                    // 左右声道的两个字节取平均值
                                    short mixedSample = (short) (pcmDataArray[pointIndex] + pcmDataArray[pointIndex + 1]);
                                    // 写入合成后的结果
                                    result[index] = (byte) (mixedSample >> 1);
                                }
                                break;
                            }
                            case 2: {
                                byte sample1;
                                byte sample2;
                                byte sample3;
                                byte sample4;
                                byte newSample1;
                                byte newSample2;
                                // 转换为单声道需要原始数据2个采样合成1个
                                for (int index = 0; index < targetDataLength; index += 2) {
                                    int pointIndex = index * 2;
                                    sample1 = pcmDataArray[pointIndex];
                                    sample2 = pcmDataArray[pointIndex + 1];
                                    sample3 = pcmDataArray[pointIndex + 2];
                                    sample4 = pcmDataArray[pointIndex + 3];
                                    // 获得合成后的数据
                                    byte[] mixedSample = PcmSampleCodec.mixSamples(sample1, sample2, sample3, sample4, false);
                                    newSample1 = mixedSample[0];
                                    newSample2 = mixedSample[1];
                                    // 写入合成后的结果
                                    result[index] = newSample1;
                                    result[index + 1] = newSample2;
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
        return result;
    }

}
