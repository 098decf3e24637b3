/*
 * Checks the byte frames built by the data classes. Each frame is start byte 0x51, a length, a
 * command byte, the payload, a one-byte sum and end byte 0x52. The fan payload is XOR-masked by a
 * key byte. The test also checks two values LightData derives from its white and yellow channels.
 */
package com.evlezo.bluetooth.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FrameTest {

    /**
     * Fan payload bytes are XORed with the key at index 6, so a second XOR recovers them. The key
     * itself is sent plain.
     */
    private static byte unmask(byte[] frame, int i) {
        return (byte) (frame[i] ^ frame[6]);
    }

    @Test
    public void fanFrameMasksClassSpeedAndModeAndSumsThem() {
        FanData fan = new FanData();
        fan.setOn(true);
        fan.setFanClass(FanClass.HIGH);
        fan.setSpeed(7);
        fan.setWet(true);
        fan.setSmart(true);
        // Wet is turned on and then off again, so the mode byte checked below holds only the smart
        // flag, 0x20.
        fan.setWet(false);
        byte[] frame = fan.getPackageData();
        assertEquals(9, frame.length);
        assertEquals(0x51, frame[0]);
        assertEquals(5, frame[1]);
        assertEquals(0x29, frame[2]);
        assertEquals(FanClass.HIGH, unmask(frame, 3));
        assertEquals(7, unmask(frame, 4));
        assertEquals(0x20, unmask(frame, 5) & 0xFF);
        // The sum runs over bytes 2 to 6 (command, payload and key) and wraps at one byte.
        assertEquals((byte) (frame[2] + frame[3] + frame[4] + frame[5] + frame[6]), frame[7]);
        assertEquals(0x52, frame[8]);
    }

    @Test
    public void fanOffSendsZeroClassAndSpeedButKeepsModes() {
        FanData fan = new FanData();
        fan.setFanClass(FanClass.LOW);
        fan.setSpeed(3);
        fan.setAnion(true);
        byte[] frame = fan.getPackageData();
        assertEquals(0, unmask(frame, 3));
        assertEquals(0, unmask(frame, 4));
        assertEquals(0x40, unmask(frame, 5) & 0xFF);
    }

    @Test
    public void timerFramesCarryMinutesBigEndian() {
        LightOffData light = new LightOffData();
        light.setCountDownMin(300);
        // 300 minutes is 0x012C, sent high byte first; the sum is 0x82 + 0x01 + 0x2C = 0xAF.
        assertArrayEquals(new byte[]{0x51, 3, (byte) 0x82, 0x01, 0x2C, (byte) (0x82 + 0x01 + 0x2C), 0x52},
                light.getPackageData());
        FanOffData fan = new FanOffData();
        fan.setCountDownMin(0);
        assertArrayEquals(new byte[]{0x51, 4, (byte) 0x84, 0, 0, 0, (byte) 0x84, 0x52}, fan.getPackageData());
    }

    @Test
    public void lampChannelsAboveHalfGiveTheirYellowShareAndBrightness() {
        LightData light = new LightData();
        light.setDataValue(Enum.UserDataAttr.WHITE, (byte) 0x40);
        light.setDataValue(Enum.UserDataAttr.YELLOW, (byte) 0xA0);
        // White plus yellow is 0x40 + 0xA0 = 224. Yellow's share is 160/224, about 0.714, and the
        // brightness is 224 of 255, which is 87 percent after integer division.
        assertEquals(0xA0 / 224.0, light.getYellowPercent(), 1e-6);
        assertEquals(224 * 100 / 255, light.getWyBright());
    }
}
