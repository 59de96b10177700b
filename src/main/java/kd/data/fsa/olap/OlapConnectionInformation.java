/*
 * Serializable holder for OLAP connection settings: address, username, password and connection
 * serial. Values come from setters or from a string map. In the map, a password starting with
 * "OlapPwd_" is treated as encrypted and decrypted with the platform AES encrypter, so getPassword
 * returns plain text.
 */
package kd.data.fsa.olap;

import java.io.Serializable;
import java.util.Map;

import kd.bos.encrypt.EncrypterFactory;

public class OlapConnectionInformation implements Serializable {
	
	/** Serial number */	
	private static final long serialVersionUID = 16201323292368509L;
	
	private String address;
	/**用户名*/
	private String username;
	/**密码*/
	private String password;
	private String connectSerial;
	
	public OlapConnectionInformation() {
	}
	
	public OlapConnectionInformation(Map<String, String> _srcMap) {
		this.initFromMap(_srcMap);
	}
	
	/**
	 * Final because the map constructor calls it. Keys missing from the map leave their fields
	 * null, and a null map throws NullPointerException.
	 */
	public final void initFromMap(Map<String, String> _srcMap) {
		this.address = _srcMap.get("address");
		this.username = _srcMap.get("username");
		this.password = _srcMap.get("password");
		// 带前缀的密码为加密值，去掉前缀后解密
		if (this.password != null && this.password.startsWith("OlapPwd_")) {
			// 8 is the length of the "OlapPwd_" prefix, so only the text after it is decrypted.
			String subPwd = password.substring(8);
			this.password = EncrypterFactory.getAesEncrypter().decrypt(subPwd);
		}
		this.connectSerial = _srcMap.get("connectSerial");
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();

		buf.append("OlapConnectionInformation [");

		buf.append("address=");
		buf.append(this.address);

		buf.append(", username=");
		buf.append(this.username);

		//不能打印password，有安全隐患
		buf.append(", password=");
		buf.append("******");

		buf.append(", connectSerial=");
		buf.append(this.connectSerial);

		buf.append("]");
		return buf.toString();
	}

	public String getAddress() {
		return this.address;
	}

	public void setAddress(String _address) {
		this.address = _address;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String _username) {
		this.username = _username;
	}

	public String getPassword() {
		return this.password;
	}

	/**
	 * Stores the value as given; unlike initFromMap, it never decrypts a prefixed password.
	 */
	public void setPassword(String _password) {
		this.password = _password;
	}

	public String getConnectSerial() {
		return this.connectSerial;
	}

	public void setConnectSerial(String _connectSerial) {
		this.connectSerial = _connectSerial;
	}

}
