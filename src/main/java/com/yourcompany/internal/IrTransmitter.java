/*
 * Sends infrared power on and power off codes for a fixed set of ScreenType2 values through the
 * platform ConsumerIrManager, and converts pattern strings between two text formats. The
 * constructor caches the application context and the IR manager. sendOn and sendOff check the API
 * level and the emitter, then call transmit, which picks transmitModern or transmitLegacy by
 * Android release. Each of those switches on the device type and hands one of the static int
 * tables, with a carrier frequency, to ConsumerIrManager.transmit. isIrSupported is a separate
 * check that also consults SUPPORTED_DEVICES, and toCountPattern and toDurationPattern are
 * standalone helpers that touch no instance state.
 */
package com.yourcompany.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.belsario.utils.Logger;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class IrTransmitter {

    /**
     * Tag passed to Logger by isIrSupported and transmit.
     */
    public static final String TAG = "l6";

    /**
     * Application context, which stays null when the object is constructed with null;
     * isIrSupported reads it without a check.
     */
    public Context context;
    /**
     * Cached IR service, null when the context was null, the API level is below KitKat or the
     * service is absent. sendOn and sendOff check it for null, while transmit and the two switch
     * methods dereference it directly.
     */
    public ConsumerIrManager irManager;

    /**
     * Carrier frequencies in hertz, passed as the first argument of ConsumerIrManager.transmit.
     * The three 38K constants share one value, so which of them a case uses does not change the
     * signal, and CARRIER_40K is used only for SONYTV_2014.
     */
    public static final int CARRIER_38K_1 = 38028;
    public static final int CARRIER_38K_2 = 38028;
    public static final int CARRIER_40K = 40638;
    public static final int CARRIER_38K_3 = 38028;


    public static final int[] SAMSUNG_SHORT_PATTERN = {96, 24, 48, 24, 24, 24, 48, 24, 24, 24, 48, 24, 24, 24, 24, 24, 48, 24, 24, 24, 24, 24, 24, 24, 24, 1035};
    /**
     * Tables from here to LG_ALT_PATTERN are sent only by transmitLegacy, which means only on
     * KitKat releases below patch 3. Their values are much smaller than those of the matching
     * modern tables.
     */
    public static final int[] SAMSUNG_SMART_PATTERN = {172, 172, 21, 64, 21, 64, 21, 64, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 64, 21, 64, 21, 64, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 64, 21, 64, 21, 21, 21, 21, 21, 64, 21, 64, 21, 64, 21, 64, 21, 21, 21, 21, 21, 64, 21, 64, 21, 21, 21, 1673};
    public static final int[] SAMSUNG_SMART_ALT_PATTERN = {172, 172, 21, 64, 21, 64, 21, 64, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 64, 21, 64, 21, 64, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 64, 21, 21, 21, 21, 21, 64, 21, 64, 21, 21, 21, 21, 21, 64, 21, 21, 21, 64, 21, 64, 21, 21, 21, 21, 21, 64, 21, 64, 21, 21, 21, 1673};
    public static final int[] VIZIO_PATTERN = {343, 172, 21, 22, 21, 22, 21, 65, 21, 22, 21, 22, 21, 22, 21, 22, 21, 22, 21, 65, 21, 65, 21, 22, 21, 65, 21, 65, 21, 65, 21, 65, 21, 65, 21, 22, 21, 65, 21, 22, 21, 65, 21, 22, 21, 65, 21, 22, 21, 22, 21, 65, 21, 22, 21, 65, 21, 22, 21, 65, 21, 22, 21, 65, 21, 65, 21, 1673, 343, 86, 21, 3732};
    public static final int[] VIZIO_ALT_PATTERN = {343, 172, 21, 22, 21, 22, 21, 65, 21, 22, 21, 22, 21, 22, 21, 22, 21, 22, 21, 65, 21, 65, 21, 22, 21, 65, 21, 65, 21, 65, 21, 65, 21, 65, 21, 65, 21, 22, 21, 65, 21, 22, 21, 22, 21, 65, 21, 22, 21, 22, 21, 22, 21, 65, 21, 22, 21, 65, 21, 65, 21, 22, 21, 65, 21, 65, 21, 1673, 343, 86, 21, 3732};
    public static final int[] SONY_PATTERN = {95, 24, 25, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48, 24, 25, 24, 48, 24, 25, 24, 25, 24, 25, 24, 25, 1014, 95, 24, 25, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48, 24, 25, 24, 48, 24, 25, 24, 25, 24, 25, 24, 25, 1014, 95, 24, 25, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48, 24, 25, 24, 48, 24, 25, 24, 25, 24, 25, 24, 25, 24};
    public static final int[] SONY_ALT_PATTERN = {95, 24, 48, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48, 24, 25, 24, 48, 24, 25, 24, 25, 24, 25, 24, 25, 990, 95, 24, 48, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48, 24, 25, 24, 48, 24, 25, 24, 25, 24, 25, 24, 25, 990, 95, 24, 48, 24, 47, 24, 48, 24, 48, 24, 25, 24, 48, 24, 25, 24, 48, 24, 25, 24, 25, 24, 25, 24, 25, 24};
    public static final int[] LG_PATTERN = {341, 170, 22, 21, 22, 21, 22, 64, 22, 21, 22, 21, 22, 21, 22, 20, 22, 21, 22, 64, 22, 64, 22, 21, 22, 64, 22, 64, 22, 64, 22, 64, 22, 64, 22, 21, 22, 21, 22, 64, 22, 21, 22, 21, 22, 21, 22, 64, 22, 64, 22, 64, 22, 64, 22, 21, 22, 64, 22, 64, 22, 64, 22, 20, 22, 21, 22, 1547, 341, 85, 22, 3672, 341, 85, 22, 170};
    public static final int[] LG_ALT_PATTERN = {341, 170, 22, 21, 22, 21, 22, 64, 22, 21, 22, 21, 22, 20, 22, 21, 22, 21, 22, 64, 22, 64, 22, 21, 22, 64, 22, 64, 22, 64, 22, 64, 22, 64, 22, 64, 22, 20, 22, 64, 22, 21, 22, 21, 22, 20, 22, 64, 22, 64, 22, 20, 22, 64, 22, 21, 22, 64, 22, 64, 22, 64, 22, 20, 22, 21, 22, 1547, 341, 85, 22, 3672, 341, 85, 22, 170};


    public static final int[] SAMSUNG_TIMING_PATTERN = {4420, 4420, 520, 1638, 520, 1638, 520, 1638, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 1638, 520, 1638, 520, 1638, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 1638, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 1638, 520, 520, 520, 1638, 520, 1638, 520, 1638, 520, 1638, 520, 1638, 520, 1638, 520, 46748};


    /**
     * Tables from here to LG_MODERN_ALT_PATTERN are sent by transmitModern.
     * ConsumerIrManager.transmit reads each array as alternating on and off durations starting
     * with on, so dropping or reordering one entry shifts every later pulse.
     */
    public static final int[] SAMSUNG_MODERN_PATTERN = {4472, 4472, 546, 1664, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 546, 546, 43498};
    public static final int[] SAMSUNG_MODERN_ALT_PATTERN = {4472, 4472, 546, 1664, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 1664, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 1664, 546, 546, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 546, 546, 43498};

    public static final int[] VIZIO_MODERN_PATTERN = {8918, 4472, 546, 572, 546, 572, 546, 1690, 546, 572, 546, 572, 546, 572, 546, 572, 546, 572, 546, 1690, 546, 1690, 546, 572, 546, 1690, 546, 1690, 546, 1690, 546, 1690, 546, 1690, 546, 572, 546, 1690, 546, 572, 546, 1690, 546, 572, 546, 1690, 546, 572, 546, 572, 546, 1690, 546, 572, 546, 1690, 546, 572, 546, 1690, 546, 572, 546, 1690, 546, 1690, 546, 43498, 8918, 2236, 546, 97032};
    public static final int[] VIZIO_MODERN_ALT_PATTERN = {8918, 4472, 546, 572, 546, 572, 546, 1690, 546, 572, 546, 572, 546, 572, 546, 572, 546, 572, 546, 1690, 546, 1690, 546, 572, 546, 1690, 546, 1690, 546, 1690, 546, 1690, 546, 1690, 546, 1690, 546, 572, 546, 1690, 546, 572, 546, 572, 546, 1690, 546, 572, 546, 572, 546, 572, 546, 1690, 546, 572, 546, 1690, 546, 1690, 546, 572, 546, 1690, 546, 1690, 546, 43498, 8918, 2236, 546, 97032};

    public static final int[] SONY_MODERN_PATTERN = {2280, 576, 600, 576, 1152, 576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600, 576, 600, 24336, 2280, 576, 600, 576, 1152, 576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600, 576, 600, 24336, 2280, 576, 600, 576, 1152, 576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600, 576, 600, 576};
    public static final int[] SONY_MODERN_ALT_PATTERN = {2280, 576, 1152, 576, 1152, 576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600, 576, 600, 23760, 2280, 576, 1152, 576, 1152, 576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600, 576, 600, 23760, 2280, 576, 1152, 576, 1128, 576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600, 576, 600, 576};

    public static final int[] LG_MODERN_PATTERN = {8866, 4420, 572, 546, 572, 546, 572, 1664, 572, 546, 572, 546, 572, 546, 572, 520, 572, 546, 572, 1664, 572, 1664, 572, 546, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 546, 572, 546, 572, 1664, 572, 546, 572, 546, 572, 546, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 546, 572, 1664, 572, 1664, 572, 1664, 572, 520, 572, 546, 572, 40222, 8866, 2210, 572, 95472, 8866, 2210, 572, 4420};
    public static final int[] LG_MODERN_ALT_PATTERN = {8866, 4420, 572, 546, 572, 546, 572, 1664, 572, 546, 572, 546, 572, 520, 572, 546, 572, 546, 572, 1664, 572, 1664, 572, 546, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 520, 572, 1664, 572, 546, 572, 546, 572, 520, 572, 1664, 572, 1664, 572, 520, 572, 1664, 572, 546, 572, 1664, 572, 1664, 572, 1664, 572, 520, 572, 546, 572, 40222, 8866, 2210, 572, 95472, 8866, 2210, 572, 4420};

    /**
     * Consulted only by isIrSupported. Adding a type here makes isIrSupported return true for it,
     * but it still sends nothing until transmitModern and transmitLegacy get a case for it.
     */
    public static ArrayList<ScreenType2> SUPPORTED_DEVICES = new ArrayList<>();
    static {
        SUPPORTED_DEVICES.add(ScreenType2.SAMSUNGTV_SMART);
        SUPPORTED_DEVICES.add(ScreenType2.SAMSUNGTV_TIZEN);
        SUPPORTED_DEVICES.add(ScreenType2.VIZIO);
        SUPPORTED_DEVICES.add(ScreenType2.SONYTV_2014);
        SUPPORTED_DEVICES.add(ScreenType2.LG_NETCAST);
        SUPPORTED_DEVICES.add(ScreenType2.LG_WEBOS);
    }

    /**
     * A null context leaves the object unusable: isIrSupported dereferences a field that stays
     * null, and sendOn and sendOff return false.
     */
    public IrTransmitter(Context context) {
        if (context == null) {
            return;
        }
        // Keeping the application context lets the object outlive the caller's context without
        // holding on to it.
        this.context = context.getApplicationContext();
        // Below KitKat irManager stays null, which makes sendOn and sendOff return false.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            irManager = (ConsumerIrManager) this.context.getSystemService(Context.CONSUMER_IR_SERVICE);
        }
    }

    /**
     * Returns true only when the API level is KitKat or higher, the IR service exists and has an
     * emitter, and deviceType is in SUPPORTED_DEVICES; a null deviceType returns false because the
     * list holds no null. It looks the service up again instead of reading irManager.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean isIrSupported(ScreenType2 deviceType) {

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }

        ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);

        if (irManager == null) {
            Logger.v(TAG, "IMPORTANT: DO NOT SUPPORT IR");
            return false;
        }

        if (irManager.hasIrEmitter() == false) {
            Logger.v(TAG, "IMPORTANT: DO NOT SUPPORT IR");
            return false;
        }

        if (!SUPPORTED_DEVICES.contains(deviceType)) {
            return false;
        }

        return true;
    }

    /**
     * Returns false when irManager is null, which happens with a null context at construction or
     * no IR service. Returns true once transmit is called, even when no pattern matches the
     * type.
     */
    public boolean sendOn(ScreenType2 deviceType) {

        // Not using isIrSupported, as that also checks
        // whether the device type is supported.

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }

        // A null irManager means no IR service, so nothing can be sent.
        if (irManager == null || irManager.hasIrEmitter() == false) {
            return false;
        }

        transmit(deviceType, true);
        return true;

    }

    /**
     * Runs the same checks as sendOn but sends the off table for deviceType, and returns true once
     * transmit is called even if the type has no case.
     */
    public boolean sendOff(ScreenType2 deviceType) {

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }

        if (irManager == null || irManager.hasIrEmitter() == false) {
            return false;
        }

        transmit(deviceType, false);
        return true;

    }

    /**
     * Precondition: irManager must be non-null, because it is dereferenced without a check; sendOn
     * and sendOff ensure this. Any API level above KitKat takes the modern tables, as does KitKat
     * with patch 3 or higher, and everything else takes the legacy ones. For example, release
     * 4.4.2 gives patch 2 and the legacy path, while 4.4.4 takes the modern path. Below KitKat
     * nothing is sent.
     */
    public final void transmit(ScreenType2 deviceType, boolean powerOn) {
        Logger.v(TAG, "doTransmit : " + powerOn);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && irManager.hasIrEmitter()) {
            String osVersion = android.os.Build.VERSION.RELEASE;
            // On KitKat only, the leading digits of the third dot-separated part of RELEASE give
            // the patch number. "4.4.3" gives 3, "4.4" gives 0, and a part without digits gives 0.
            int vs = android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT ? patchNumber(osVersion) : 0; // Patch number of the release version, e.g. 3 in 4.4.3
            if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT || vs >= 3) {
                transmitModern(deviceType, powerOn);
            } else {
                transmitLegacy(deviceType, powerOn);
            }
        }
    }

    /**
     * A suffix after the digits is ignored, so 4.4.4_r1 gives 4. A digit run too long for an int
     * makes parseInt throw NumberFormatException.
     */
    private static int patchNumber(String release) {
        String[] parts = release.split("\\.");
        if (parts.length < 3) {
            return 0;
        }
        int i = 0;
        while (i < parts[2].length() && Character.isDigit(parts[2].charAt(i))) {
            i++;
        }
        return i == 0 ? 0 : Integer.parseInt(parts[2].substring(0, i));
    }

    /**
     * Sends one legacy table for deviceType, and a type with no case sends nothing. A null
     * deviceType or a null isOnOffMode throws NullPointerException from the switch or the
     * unboxing. The two LG types share one pair of tables and the two SAMSUNGTV types share
     * another. Which table of a pair true selects differs by case: the ALT table for the SAMSUNGTV
     * types and the plain one for the rest.
     */
    public final void transmitLegacy(ScreenType2 deviceType, Boolean isOnOffMode) {

        switch (deviceType) {
            case SAMSUNGTV_SMART:
            case SAMSUNGTV_TIZEN:
                if (isOnOffMode) irManager.transmit(CARRIER_38K_3, SAMSUNG_SMART_ALT_PATTERN);
                else irManager.transmit(CARRIER_38K_3, SAMSUNG_SMART_PATTERN);
                break;
            case VIZIO:
                if (isOnOffMode) irManager.transmit(CARRIER_38K_2, VIZIO_PATTERN);
                else irManager.transmit(CARRIER_38K_2, VIZIO_ALT_PATTERN);
                break;
            case SONYTV_2014:
                if (isOnOffMode) irManager.transmit(CARRIER_40K, SONY_PATTERN);
                else irManager.transmit(CARRIER_40K, SONY_ALT_PATTERN);
                break;
            case LG_NETCAST:
                if (isOnOffMode) irManager.transmit(CARRIER_38K_1, LG_PATTERN);
                else irManager.transmit(CARRIER_38K_1, LG_ALT_PATTERN);
                break;
            case LG_WEBOS:
                if (isOnOffMode) irManager.transmit(CARRIER_38K_1, LG_PATTERN);
                else irManager.transmit(CARRIER_38K_1, LG_ALT_PATTERN);
                break;
        }
    }

    /**
     * Works like transmitLegacy but with the modern tables. SAMSUNGTV_TIZEN, like any type without
     * a case here, sends nothing on this path.
     */
    public final void transmitModern(ScreenType2 deviceType, Boolean isOnOffMode) {

        switch (deviceType) {
            case SAMSUNGTV_SMART:
                if (isOnOffMode) irManager.transmit(CARRIER_38K_2, SAMSUNG_MODERN_ALT_PATTERN);
                else irManager.transmit(CARRIER_38K_2, SAMSUNG_MODERN_PATTERN);
                break;
            case VIZIO:
                if (isOnOffMode) irManager.transmit(CARRIER_38K_2, VIZIO_MODERN_PATTERN);
                else irManager.transmit(CARRIER_38K_2, VIZIO_MODERN_ALT_PATTERN);
                break;
            case SONYTV_2014:
                if (isOnOffMode) irManager.transmit(CARRIER_40K, SONY_MODERN_PATTERN);
                else irManager.transmit(CARRIER_40K, SONY_MODERN_ALT_PATTERN);
                break;
            case LG_NETCAST:
                // CARRIER_38K_2 and CARRIER_38K_1 hold the same value, so both branches use one
                // carrier.
                if (isOnOffMode) irManager.transmit(CARRIER_38K_2, LG_MODERN_PATTERN);
                else irManager.transmit(CARRIER_38K_1, LG_MODERN_ALT_PATTERN);
                break;
            case LG_WEBOS:
                if (isOnOffMode) irManager.transmit(CARRIER_38K_1, LG_MODERN_PATTERN);
                else irManager.transmit(CARRIER_38K_1, LG_MODERN_ALT_PATTERN);
                break;
        }
    }

    /**
     * Used by both string conversions to turn a period in microseconds into hertz and back.
     */
    public static final int MICROS_PER_SECOND = 1000000;

    /**
     * Takes space-separated hex words. The first word is dropped, the second sets the carrier, the
     * third and fourth are dropped, and the rest become decimal counts. Fewer than four words
     * throw IndexOutOfBoundsException, and a non-hex word throws NumberFormatException.
     */
    public final String toCountPattern(String patternDuration) {

        List<String> intervalsList = new ArrayList<>(Arrays.asList(patternDuration.split(" ")));

        intervalsList.remove(0);

        String v = intervalsList.remove(0);
        int sv = Integer.parseInt(v, 16);

        // Example: second word 006D is 109, so the period is 109 × 0.241246 ≈ 26.2958, and 1000000
        // / 26.2958 truncates to 38028. A zero word gives period 0, so the division yields
        // Infinity and the cast gives Integer.MAX_VALUE.
        double period = sv * 0.241246; // microseconds
        int frequency = (int) (MICROS_PER_SECOND / period);

        intervalsList.remove(0);
        intervalsList.remove(0);

        for (int i = 0; i < intervalsList.size(); i++) {
            String iv = intervalsList.get(i);
            int dv = Integer.parseInt(iv, 16);
            intervalsList.set(i, Integer.toString(dv));
        }

        // Add frequency at the start of new list;
        intervalsList.add(0, Integer.toString(frequency));

        // Every value, the last one included, is followed by a comma. Input 0000 006D 0000 0022
        // 0157 00AB yields 38028,343,171, which is the shape toDurationPattern reads.
        String patternCount = "";
        for (String count : intervalsList) {
            patternCount += count + ",";
        }
        Logger.d("TAG", "Count Pattern: " + patternCount);

        return patternCount;
    }

    /**
     * Reads a frequency in hertz followed by counts and returns each count times the whole
     * microseconds per cycle, comma-terminated and without the frequency. split drops the trailing
     * empty field, so a trailing comma is accepted.
     */
    public final String toDurationPattern(String patternCount) {

        List<String> countList = new ArrayList<>(Arrays.asList(patternCount.split(",")));

        int frequency = Integer.parseInt(countList.get(0));

        // Integer division truncates, so 38028 Hz gives 26 microseconds and counts 343 and 171
        // become 8918 and 4446. A frequency of 0 throws ArithmeticException, and any frequency
        // above 1000000 gives 0, which makes every duration 0.
        int microsecondsPerCycle = MICROS_PER_SECOND / frequency;

        // remove frequency
        countList.remove(0);

        for (int i = 0; i < countList.size(); i++) {
            String durationString = countList.get(i);
            // The product is an int, so any count larger than Integer.MAX_VALUE divided by
            // microsecondsPerCycle wraps around.
            int duration = Integer.parseInt(durationString) * microsecondsPerCycle;
            countList.set(i, Integer.toString(duration));
        }

        String patternDuration = "";
        for (String count : countList) {
            patternDuration += count + ",";
        }

        Logger.d("TAG", "Frequency: " + frequency);
        Logger.d("TAG", "Duration Pattern: " + patternDuration);

        return patternDuration;
    }
}
