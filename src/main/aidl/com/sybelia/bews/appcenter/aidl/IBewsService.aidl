package com.sybelia.bews.appcenter.aidl;

interface IBewsService {
	void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);
	int getPid();
	String callBack(String payInfo);
	void stop(String result);
}
