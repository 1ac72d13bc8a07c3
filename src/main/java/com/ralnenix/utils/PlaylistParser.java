package com.ralnenix.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads each reference of an M3U-style list or a PLS file; getUrls closes the reader when done.
 */
public class PlaylistParser {
	
	boolean isPls=false;
	
	
	 private final BufferedReader reader;

	  /**
	   * Create a new PlaylistParser to read the passed-in file.
	   * @param file
	   * @throws FileNotFoundException
	   */
	  public PlaylistParser(File file,boolean isPls) throws FileNotFoundException {
		this.isPls=isPls;
	    this.reader = new BufferedReader(new FileReader(file), 1024);
	  }

	  /**
	   * Find all of the URLs (or filenames) the playlist refers to.
	   */
	  public List<String> getUrls() {

	    List<String> urls = new LinkedList<String>();
	    boolean done = false;
	    if(!isPls)
	    {
	    	// In plain mode every non-blank line not starting with '#' or '<' is kept as is.
	    	while (!done) {
			      try {
			        String url = reader.readLine();
			        if (url == null) {
			          done = true;
			        } else if (isUrl(url)) {
			          urls.add(url);
			        }
			      } catch (IOException e) {
			        // a read error does not end the loop; reading is retried
			        e.printStackTrace();
			      }
	    	}
	    	close();
	    	return urls;
	    }
	    
	    
	    
	    
	    

	    // PLS file checks:
	    while (!done) {
	      try {
	        String line = reader.readLine();
	        if (line == null) {
	          done = true;
	          break;
	        }

	        String url = parseLine(line);

	        if (url!=null &&!url.equals("")) {
	          urls.add(url);
	        }
	      } catch (IOException e) {
	    	 e.printStackTrace();
	      }
	    }

	    close();
	    return urls;
	  }

	  private void close() {
	    try {
	      reader.close();
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	  }

	  /**
	   * Return the URL that this line points to.
	   */
	  private String parseLine(String line) {
	    if (line == null) {
	      return null;
	    }
	    line = line.trim();
	    // A line with "http" anywhere, even in a title, is kept from that point.
	    if (line.indexOf("http")!=-1) {
	    	line = line.substring(line.indexOf("http"));
	    }else {
			line="";
		}

	    return line;
	  }

	  /**
	   * Simple check for validity of URL.
	   * In particular, we're interested in rejecting comments.
	   */
	  private boolean isUrl(String url) {
	    String line = url.trim();
	    return line.length() > 0 &&
	        line.charAt(0) != '#' &&
	        line.charAt(0) != '<';
	  }
}
