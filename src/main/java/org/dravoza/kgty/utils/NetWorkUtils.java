/*
 * Fetches and uploads bytes over HTTP and saves downloads to app-private files. Every request is
 * built by urlConnectionFactory, which applies the kagu.server system property, picks a direct or
 * proxied connection from Constant._httpType, and sets 5-second timeouts. postReq(String) reads a
 * whole response into memory and gives up with null once Constant._httpflag turns false mid-read.
 * postReq(String, File) sends a file's bytes as the request body and returns the reply.
 * updateServer and getFileByte build on these, and formParamDecode turns percent escapes back into
 * UTF-8 text.
 */
package org.dravoza.kgty.utils;

import android.content.Context;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.dravoza.kgty.common.Constant;

public class NetWorkUtils 
{
	/**
	 * Sends a GET to url and returns the whole response body, or null on any exception or when the
	 * read is cancelled; the streams and connection are released in finally either way.
	 */
	public static byte[] postReq(String url)
    {
        byte[] bt = null;
        HttpURLConnection httpURLConnection = null;
        InputStream in = null;
        BufferedInputStream bis = null;
        try
        {
        	httpURLConnection = (HttpURLConnection) urlConnectionFactory(url);            
            httpURLConnection.setRequestMethod("GET");
			in = httpURLConnection.getInputStream();
            bis = new BufferedInputStream(in);	            
            // The capacity is only a starting size: available() counts just the bytes already
            // buffered, and ByteArrayBuffer grows as append is called.
            ByteArrayBuffer baf = new ByteArrayBuffer(bis.available()+5*1024);
            int len = -1;
            byte[] data = new byte[5*1024];
            // Set before reading so that a flag left false by an earlier cancelled download does
            // not abort this one; only code outside this loop can clear it and make the method
            // return null.
            Constant._httpflag = true;
            while ((len = bis.read(data)) != -1) 
        	{
            	if(Constant._httpflag)
        		{          	           
        			baf.append(data, 0, len);
        		}
        		else
        		{
        			// download was cancelled
        			return null;
        		}                                      
        	}
            bt = baf.toByteArray();
            baf.clear();
        }
        catch (Exception e)
        {
        	// A failure leaves bt null, which updateServer turns into "error".
        	e.printStackTrace();  	
        }
        finally
        {
        	// Close errors are ignored so they cannot replace a result already held in bt.
        	try
        	{
        		if(bis!=null)
    			{
    				bis.close();
    			}          	             			            		
    			if(in!=null)
    			{
    				in.close();
    			}              			
    			if(httpURLConnection!= null)
    			{
    				httpURLConnection.disconnect();
    			}
        	}
        	catch(Exception ex)
        	{
        		
        	}        	
        }            
        return bt;
    }
	
	
	 /**
	  * Sends portraitFile's bytes as the raw POST body with a multipart/form-data type and returns
	  * the server's reply, or null on failure; the file is read into one array sized by the (int)
	  * cast of its length.
	  */
	 public static byte[] postReq(String urlstr,File portraitFile)
	    {
		    
		    HttpURLConnection conn = null;
	        OutputStream out = null;
	        InputStream in =null;
	        byte[] byteData = null;
	        try
		    {        	       	

	        	conn = (HttpURLConnection) urlConnectionFactory(urlstr);
	        	conn.setRequestMethod("POST");
	        	FileInputStream fis = new FileInputStream(portraitFile);		        	
	        	byteData = new byte[(int) portraitFile.length()];
	        	fis.read(byteData);	
	        			   
	        	// 设置例外信息，如提交的是文件的multipart等
	        	conn.setRequestProperty("Content-Type", "multipart/form-data");
	        	// The body is exactly the file's bytes, so its length is the file size.
	        	conn.setRequestProperty("Content-Length",String.valueOf(portraitFile.length()) );
	        	out=conn.getOutputStream();
	        	out.write(byteData);
	        	out.flush();
	        	out.close();
	        	conn.connect();
		    	in = conn.getInputStream();	                	      
				// the whole reply, not only what available() says has arrived
				ByteArrayBuffer baf = new ByteArrayBuffer(5*1024);
				byte[] data = new byte[5*1024];
				for (int len; (len = in.read(data)) != -1;) baf.append(data, 0, len);
				// byteData held the uploaded bytes until here and now holds the reply.
				byteData = baf.toByteArray();
				in.close();
		    }
		    catch (Exception e)
		    {
		    	e.printStackTrace();  	
		    	byteData = null; // no reply: not the uploaded file's bytes
		    }
		    finally
        	{       			            		
    			// out and in are normally closed in the try block already; closing them here
    			// covers an exception thrown part way through.
    			if(conn!= null)
    			{
    				conn.disconnect();
    			}    			
    			if(out!=null)
    			{
    				try
        			{
    					out.close();
					}
    				catch (IOException e) 
    				{
						e.printStackTrace();
					}      				
    			}
    			if(in!=null)
    			{
    				try 
    				{
    					in.close();
    				} 
    				catch (IOException e) 
    				{
    					e.printStackTrace();
    				}  
    			}	
        	}	        			    	            
	        return byteData;
	    }
	
    /**
     * Fetches the fixed version URL through postReq and returns the body decoded with the platform
     * default charset, or the literal "error" when postReq returned null.
     */
    public static String updateServer(String bean)
    {
    	
        byte[] bt = null;
        Integer.valueOf(Build.VERSION.SDK);
        
        String updateServerUrl = "http://mcc-conf.app.example/home/mcc/mcc-conf/Version1";
        
        bt = postReq(updateServerUrl);
       
        String result = null;
        if(bt==null)
        {
        	result = "error";
        }
        else
        {
        	result = new String(bt);
        }
        
        return result;
    }

    /**
     * Downloads url into a per-channel temp file in the app's files directory and returns its
     * path, or "" when download() reports failure. The extension is everything from the last dot
     * of url, so ".png" with PIC_CHANNEL gives pic_temp.png; a url without a dot makes
     * substring(-1) throw before anything is written.
     */
    public static String getFileByte(String url, Context context, int channel_index)
    {		
    	String download_filepath = "";
        String file_name = "temp";
        String fileeEx = url.substring(url.lastIndexOf("."));
        // Channel values not listed keep the name "temp".
        switch (channel_index)
        {
        	case Constant.PIC_CHANNEL:
        		file_name = "pic_temp";
        		break;
        	case Constant.EXPRESSION_CHANNEL:
        		file_name = "exp_temp";
        		break;
        	case Constant.AUDIO_CHANNEL:
        		file_name = "audio_temp";
        		break;
        	case Constant.PART_CHANNEL:
        		file_name = "audio_temp";
        		break;
        }
        String filepath = context.getFilesDir() + "/" + file_name + fileeEx;
        // An existing file is deleted and then recreated empty through openFileOutput in
        // world-readable mode before the download starts.
        try
        {
        	File f = new File(filepath);
        	if(f.exists()&& f.isFile())
        	{
		        f.delete();
		        context.openFileOutput(file_name + fileeEx,Context.MODE_WORLD_READABLE);
        	} 
        	else
        	{	        
		        context.openFileOutput(file_name + fileeEx,Context.MODE_WORLD_READABLE);
        	}
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        FileDownloader fileDownLoadService = new FileDownloader(url, 
				filepath); 
        // Only this boolean decides whether filepath or "" is returned.
        boolean is_success = fileDownLoadService.download();
        if(is_success)
        {
        	download_filepath = filepath;
        }
    	return download_filepath;
    }
    
    /**
     * Builds an unconnected URLConnection with input and output enabled, or returns null if the
     * URL cannot be parsed; both postReq methods cast the result to HttpURLConnection.
     */
    public static URLConnection urlConnectionFactory(String url_path)
    {
    	URLConnection con = null;
    	try
    	{
    		// the server setting: kagu.server replaces the scheme, host and port of every URL
    		String server = System.getProperty("kagu.server");
    		if (server != null && server.length() > 0)
    		{
    			// getFile() keeps only the path and query, for example "/b?c=1", and appends it to
    			// the property value unchanged, so the value must carry the scheme and host and
    			// must not end in a slash.
    			url_path = server + new URL(url_path).getFile();
    		}
	    	if(Constant._httpType == Constant.HTTP_TYPE_CMWAP)
	    	{
	    		URL httpurl = new URL(url_path); 
	    		// In this mode every request goes through a fixed HTTP proxy instead of connecting
	    		// directly.
	    		Proxy proxy=new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));  
	    		con = httpurl.openConnection(proxy);  	    		
	    	}
	    	else
	    	{
	    		URL item_url = new URL(url_path);
	    		con = item_url.openConnection();
	    	}
	    	
	    	con.setDoOutput(true);
	    	con.setDoInput(true);   
	    	// Both timeouts are in milliseconds; a stalled connect or read throws, and the postReq
	    	// methods catch that and return null.
	    	con.setConnectTimeout(5000);	    	
	    	con.setReadTimeout(5000);	
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	return con;
    }
    
    /**
     * Always returns "gif", whatever the argument.
     */
    public static String getContentType(final String url)
    {
        return "gif";
    }
    
    public static String getContentType(File file)
    {
        return "gif";
    }
    
    /**
     * Turns each %XX escape into one byte and reads the bytes as UTF-8. The first pass counts
     * output bytes, an escape counting once and skipping its two hex digits; the second pass fills
     * the array, casting other characters to a byte so only their low 8 bits are kept. For example
     * "a%C3%A9" counts 3 bytes, 0x61 0xC3 0xA9. A '%' without two following characters throws
     * StringIndexOutOfBoundsException, and '+' is not turned into a space.
     */
    public static String formParamDecode(String s)
    {
    	int nCount = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '%') {
				i += 2;
			}
			nCount++;
		}

		byte[] cc = new byte[nCount];
		for (int i = 0, nIndex = 0; i < s.length(); i++) {
			if (s.charAt(i) != '%') {
				cc[nIndex++] = (byte) s.charAt(i);
			} else {
				char p1 = s.charAt(i + 1);
				char p2 = s.charAt(i + 2);
				// Two hex digits give 0 to 255 and byteValue() keeps the bit pattern, so "C3" is
				// 195, stored as -61.
				cc[nIndex++] = (Integer.valueOf(p1 + "" + p2, 16)).byteValue();

				i += 2;
			}
		}
		String text = "";
		try {
			// Every Java platform must support UTF-8, so the empty default is not expected to be
			// returned from here.
			text = new String(cc, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return text;
    }
    
}
