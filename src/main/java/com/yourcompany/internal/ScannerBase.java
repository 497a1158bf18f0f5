/*
 * Abstract scanner tied to a DiscoveryProtocol host, with subclasses supplying session start, stop
 * and stopScan. The scan state is one static field shared by every instance and subclass. A
 * setState call from anywhere therefore changes what isActive, isPassive and getStateName report
 * everywhere, and the state starts as STOPPED.
 */
package com.yourcompany.internal;

public abstract class ScannerBase {
    
    public static final String TAG = "com.yourcompany.internal.wa";
    public static enum ScanState { ACTIVE, PASSIVE, STOPPED };
    /**
     * Static, so there is one state per class loader, not one per scanner.
     */
    public static ScanState state = ScanState.STOPPED;
	public DiscoveryProtocol host;
	
	public ScannerBase(DiscoveryProtocol host) {
		this.host = host;
	}
	
	public static void setState(ScanState state) {
		ScannerBase.state = state;
	}
	
	public static boolean isActive() {
		return (state == ScanState.ACTIVE);
	}
	
	public static boolean isPassive() {
		return (state == ScanState.PASSIVE);
	}

	public static String getStateName() {
        // Switching on a null enum throws NullPointerException, so after setState(null) this call
        // throws. No current constant reaches "UNKNOWN".
        switch (state) {
            case ACTIVE:
                return "ACTIVE";
            case PASSIVE:
                return "PASSIVE";
            case STOPPED:
                return "STOPPED";
            default:
                return "UNKNOWN";
        }
    }
	
	/**
	 * Subclasses must supply session start, session stop and stopScan. The activation and reset
	 * hooks default to doing nothing.
	 */
	public abstract void startSession();
	public abstract void stopSession();
	
	public void onActivate() {}
	public void initScanPostConfig() {}
	public abstract void stopScan();

    public void onReset() {
	}
}
