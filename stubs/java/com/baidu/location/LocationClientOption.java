// Stand-in for the location SDK's LocationClientOption: the settings a LocationClient uses.
package com.baidu.location;

public class LocationClientOption {
	String addrType;
	boolean openGps;
	String coorType;
	int scanSpan;

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
