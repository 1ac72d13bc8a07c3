/*
 * Wraps an org.json object for building API requests and reading responses. Getters catch all
 * errors and return defaults (null, -1, false), including when root stayed null after a failed
 * parse. toString turns the object into a signed query string, while toNormalString gives the
 * plain JSON text.
 */
package com.ralnenix.utils;

import com.ralnenix.radio.Configs;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json 
{
	JSONObject root=null;
	
	public Json()
	{
		root=new JSONObject();
		
	}
	/**
	 * Copies the common fields from Configs.typeAndVsersion and adds apiversion under "common"; if
	 * that text fails to parse, root stays null.
	 */
	public Json(int apiVersion)
	{
		
		try 
		{
			JSONObject common=new JSONObject(Configs.typeAndVsersion);
			common.put("apiversion", apiVersion);
			
			root=new JSONObject();
			root.put("common", common);
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	public Json(String jsonString)
	{
		try
		{
			root=new JSONObject(jsonString);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public Json(JSONObject json)
	{
		this.root=json;
	}
	
	public boolean put(String key,int value)
	{
		try 
		{
			root.put(key, value);
			return  true;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	public boolean put(String key,Object value)
	{
		try 
		{
			root.put(key, value);
			return  true;
		} 
		catch (Exception e) 
		{
			
			e.printStackTrace();
		}
		return false;
	}
	
	public String toString() {
		if(root==null)return null;
		String content=root.toString();
		LogInfo.LogOut("before encode json="+content);
		// The JSON text is turned into bytes with the platform default charset and encoded by
		// XmlBase64; the sign is MD5.md5Lower of that encoded text plus a fixed suffix, giving
		// "?request=<encoded>&sign=<md5>&type=<type>".
		content=XmlBase64.encode(content.getBytes());//内容
        
        String sign=MD5.md5Lower(content+"SIGN_SECRET_PLACEHOLDER");//校验码
        
        StringBuilder builder=new StringBuilder();
        builder.append("?request=");
        builder.append(content);
        builder.append("&sign=");
        builder.append(sign);
        builder.append("&type=");
        builder.append("APP_TYPE_PLACEHOLDER");//机型
        
       return builder.toString();
		
	}
	
	public String toNormalString()
	{
		String content=null;
		if(root!=null)
		  content=root.toString();
		
		return content;
	}
	
	
	
	public String getString(String key)
	{
		String rs=null;
		try 
		{
			// Any value type is returned as its text, so a number 5 comes back as "5".
			if(root.has(key))
			    rs=root.get(key).toString();
			else
				LogInfo.LogOut("not has String key:"+key);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return rs;
	}
	
	public int getInt(String key)
	{
		// -1 also marks a missing or unreadable key, so a stored -1 can't be told apart from those
		// cases.
		int rs=-1;
		try 
		{
			if(root.has(key))
			    rs=root.getInt(key);
			else
				LogInfo.LogOut("not has int key:"+key);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return rs;
	}
	
	public boolean getBoolean(String key)
	{
		boolean rs=false;
		try 
		{
			if(root.has(key))
			    rs=root.getBoolean(key);
			else
				LogInfo.LogOut("not has boolean key:"+key);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rs;
	}
	
	public Json getJson(String key)
	{
		Json json=null;
		try 
		{
			if(root.has(key))
			   json=new Json(root.getJSONObject(key));
			else
				LogInfo.LogOut("not has json key:"+key);
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return json;
	}
	
	public Json[] getJsonArray(String key)
    {
		try 
		{
			if(!root.has(key))
		    {
			   LogInfo.LogOut("not has jsonArray key:"+key);
			   return null;
		    }
			
		    JSONArray a=root.getJSONArray(key);
		    
		    // If any element isn't an object, the exception drops the whole array and null is
		    // returned.
		    Json[] jsons=new Json[a.length()];
		    
		    for(int i=0;i<jsons.length;i++)
		    	jsons[i]=new Json(a.getJSONObject(i));
		    
		    return jsons;
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return null;
    }
}
