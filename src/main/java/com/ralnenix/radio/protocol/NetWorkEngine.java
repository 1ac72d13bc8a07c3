/*
 * Wraps a native streaming engine: the static block loads the native library, create, start and
 * stop are implemented natively, and the callBack methods log what they receive and pass it on to
 * the callBack listener when one is set.
 */
package com.ralnenix.radio.protocol;

import com.ralnenix.utils.LogInfo;

public class NetWorkEngine {
	
	public static native NetWorkEngine create();
	
	public NetWorkEngineCallBack callBack=null;
    public  native void  start(String url, int recordLen);  
	public  native void  stop();  
    
	public void callBackHeader(byte[] header,int headerLen,int channelNum,int nSmpRate,int bytesPerSecond) 
	{  
		
		// header must not be null, because its length is read here before the listener is reached.
		LogInfo.LogOut("callBackHeader.bytesPerSecond="+bytesPerSecond+"  nSmpRate="+nSmpRate+" channelNum="+channelNum+" header="+header+" header.length="+header.length+" headerLen="+headerLen);

		if(callBack!=null)
		   callBack.callBackHeader(header,headerLen, channelNum, nSmpRate, bytesPerSecond);
	}  
	
	public void callBackFrame(byte[] frame,int nFrameLen)
	{
		LogInfo.LogOut("callBackFrame.frame="+frame+" frame="+frame.length+"  FrameLen="+nFrameLen);
		if(callBack!=null)
			   callBack.callBackFrame(frame,nFrameLen);
	}
	
	public void callBackState(int state)
	{
	
		LogInfo.LogOut("callBackState.state="+state);
		if(callBack!=null)
			callBack.callBackState(state);
	}
	
    static {   
    	System.loadLibrary("test-libstl");
    }   
    
    
    	
	public void callBackFlvFrame(byte[] frame,int nFrameLen)
	{
		LogInfo.LogOut("callBackFlvFrame.frame="+frame+" frameLen="+frame.length+"  nFrameLen="+nFrameLen);
		if(callBack!=null)
			   callBack.callBackFlvFrame(frame,nFrameLen);
	}


    public void callBackStateLOG(byte[] log,int logLen) {
        // Only logs; the first logLen bytes are decoded with the platform default charset and are
        // not forwarded to the listener.
        LogInfo.LogOut("callBackStateLOG.log="+new String(log,0,logLen));
    }

}
