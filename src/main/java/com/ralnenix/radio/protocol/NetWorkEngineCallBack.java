/*
 * Listener that NetWorkEngine forwards header, frame, state and FLV frame data to, each array
 * paired with its valid length.
 */
package com.ralnenix.radio.protocol;

public interface NetWorkEngineCallBack 
{
	public void callBackHeader(byte[] header,int headerLen,int channelNum,int nSmpRate,int bytesPerSecond) ;  
	
	public void callBackFrame(byte[] frame,int frameLen);

	
	public void callBackState(int state);
	
	
	public void callBackFlvFrame(byte[] flv,int flvLen);
}
