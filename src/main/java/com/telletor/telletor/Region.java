package com.telletor.telletor;

/**
 * One server group of the server list: its name, host address and premium flag.
 */
public class Region {

	String region;
	private String address;
	private String premium;

	public Region(String region, String address, String premium) {
		this.region = region;
		this.address = address;
		this.premium = premium;
	}

	public String getRegion() {
		return region;
	}

	public String getAddress() {
		return address;
	}

	public String getPremium() {
		return premium;
	}
}
