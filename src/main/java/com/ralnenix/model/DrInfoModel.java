/*
 * Mutable holder for the stream parameters that MP3 fills in. resume() puts every field back to
 * its starting value, which is 0 for all but bitRate, which goes back to 1.
 */
package com.ralnenix.model;

public class DrInfoModel
{
	public int			channelNum	= 0;
	public int			smpRate	    = 0;
	public int			frameLen	= 0;
	
	public int          headerSize  =0;
	public int          bitRate     =1;
	
	
	public long         iFileRecvLength=0;
	public long         iFileReaded=0;
	public long         iTimelength=0;
	public void resume()
	{
	    channelNum	= 0;
	    smpRate	    = 0;
	    frameLen	= 0;
	    headerSize = 0;
	    bitRate = 1;
	    iFileRecvLength=0;
	    iFileReaded=0;
	    iTimelength = 0;
	}
}
