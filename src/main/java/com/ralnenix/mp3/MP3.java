/*
 * Wraps the native MacDecode library, which is loaded when the class initializes. init and
 * GetInforegain both read stream parameters from a buffer into a new DrInfoModel. init first calls
 * Intialize, while GetInforegain first requires a buffer of 16384 bytes. decode passes compressed
 * bytes to the native decoder and hands back the shared len array.
 */
package com.ralnenix.mp3;

import com.ralnenix.model.DrInfoModel;

public class MP3
{

	int mNativeMp3decodeInJavaObj=0;
	
	private native int Intialize( int format, byte[] pBuffer);
	
	private native int GetInfo( byte[] pBuffer, int iLength,int bufferSize, int[] pArray);
	
	private native int  Decoding(byte[] pInBuffer,int iSize,byte[] outBuffer,int[] outArray,int length);
	
	public native void Destroy();

	/**
	 * One array is reused by every decode call. Callers therefore get the same object each time,
	 * and the next call overwrites its values.
	 */
	int[] len=new int[2];
	
	/**
	 * The native call fills len and its return value is stored in len[1]; only the first iSize
	 * bytes of the buffer are decoded.
	 */
	public int[] decode(byte[] pInBuffer,int iSize,byte[] outBuffer){
		len[1]=Decoding(pInBuffer,iSize,outBuffer,len,8192);
		return len;
	}

	public DrInfoModel init(byte[] pBuffer)
	{
		DrInfoModel drInfoModel=null;
		try{
			// A native result of -2 returns null before any stream info is read.
			int rev = Intialize(0,new byte[1]);
			if(rev ==-2)
			{
				return null;
			}
			
			// The native call fills pInt, with slot 0 read as bitRate, slot 1 as channelNum and
			// slot 2 as smpRate. Its return value is stored as headerSize.
			int[] pInt = new int[6];
			int Hdrlen = GetInfo(pBuffer, pBuffer.length, pBuffer.length, pInt);
			
			drInfoModel=new DrInfoModel();

			drInfoModel.headerSize=Hdrlen;
			drInfoModel.channelNum=pInt[1];
			drInfoModel.smpRate=pInt[2];
			drInfoModel.bitRate=pInt[0];
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
        
		return drInfoModel;
	}
	
	public DrInfoModel GetInforegain(byte[] pBuffer)
	{
		DrInfoModel drInfoModel=null;
		try{
			// A null buffer or one shorter than 16384 bytes throws into the catch below, so the
			// method returns null.
			if(pBuffer==null || pBuffer.length<16384)
			{
				throw new Exception("buffer(arg0) length shoud be 16384");
			}
			
			int[] pInt = new int[6];
			int Hdrlen = GetInfo(pBuffer, pBuffer.length, pBuffer.length, pInt);
			
			drInfoModel=new DrInfoModel();

			drInfoModel.headerSize=Hdrlen;
			drInfoModel.channelNum=pInt[1];
			drInfoModel.smpRate=pInt[2];
			drInfoModel.bitRate=pInt[0];
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
        
		return drInfoModel;
	}
	
	static{    
		System.loadLibrary("MacDecode");
	}
}
