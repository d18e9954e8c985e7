package com.brinolin.electronicpayment;

interface IRemoteClientService {
	void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);
	int getPid();
	String pay(String payInfo);
	void stop(String result);
}
