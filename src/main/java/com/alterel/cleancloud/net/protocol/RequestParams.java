package com.alterel.cleancloud.net.protocol;

/**
 * One binary request of the clean cloud: command, sequence number, the device's 6-byte id, the
 * 16-byte signature, and the keys the request and the answer are scrambled with.
 */
public class RequestParams {
    public short command;
    public int sequence;
    public byte[] uid;
    public byte[] sign;
    public byte[] requestKey;
    public byte[] responseKey;
}
