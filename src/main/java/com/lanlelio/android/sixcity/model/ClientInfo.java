/*
 * Carries the client's version and machine description, plus a FromClient number.
 */
package com.lanlelio.android.sixcity.model;

import java.io.Serializable;

/**
 * 类说明:客户端信息
 * 
 * 
 */
public class ClientInfo implements Serializable {

	private String Version;

	/**
	 * Starts at 4 in every instance; the constructor doesn't touch it, so only setFromClient
	 * changes it.
	 */
	private int FromClient = 4;

	private String MachineInfo;

	/**
	 * 构造方法
	 * 
	 * @param MachineInfo
	 * @param Version
	 */
	public ClientInfo(String MachineInfo, String Version) {
		this.MachineInfo = MachineInfo;
		this.Version = Version;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public int getFromClient() {
		return FromClient;
	}

	public void setFromClient(int fromClient) {
		FromClient = fromClient;
	}

	public String getMachineInfo() {
		return MachineInfo;
	}

	public void setMachineInfo(String machineInfo) {
		MachineInfo = machineInfo;
	}
}
