/*
 * Stores strings on disk through DiskLruCache, using the MD5 hex of the caller's key as the entry
 * key. openCache opens the cache once under a lock, with one value per entry and a 10 MB limit,
 * and keeps it in a static field. If opening fails, the field stays null and the open is tried
 * again on the next call. readCache, writeCache and removeCache all hash the key the same way.
 * They print and swallow IOExceptions, so a read returns null on a miss or an error.
 */
package com.belvalin.hs.healthcloud.patient.stat;

import com.belvalin.hs.healthcloud.common.AppContext;
import com.belvalin.hs.healthcloud.common.util.BitmapUtils;
import com.belvalin.hs.healthcloud.common.util.PathConfig;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.patient.stat.cache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskStringCache {

	private static DiskLruCache sCache;

	/**
	 * 打开缓存
	 */
	private static synchronized DiskLruCache openCache() {
		if(sCache!=null) return sCache;
		DiskLruCache cache = null;
		try {
			File path = new File(PathConfig.CACHE_DIR);
			if(!path.exists()) path.mkdirs();
		 
			cache = DiskLruCache.open(path, ScreenUtils.getVersionCode(AppContext.getContext()), 1/*每个key一条value*/, 10*1024*1024/*最大缓存数据大小，单位字节*/);
		}catch (IOException e) {
			e.printStackTrace();
		}
		
		sCache = cache;
		return cache;
	}
	/**
	 * 读缓存
	 * @param key
	 */
	public static String readCache(String key) {
		String str = null;
		DiskLruCache cache = openCache();
		if(cache!=null) {
			try {
				DiskLruCache.Snapshot snapshot = cache.get(hashKey(key));
				if(snapshot!=null) {
					str = BitmapUtils.readString(snapshot.getInputStream(0));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return str;
	}
	
	/**
	 * Pads each byte to two hex digits. 0x0A becomes "0a", so a 16-byte MD5 digest always yields
	 * 32 characters.
	 */
	private static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<data.length; i++) {
			String hex = Integer.toHexString(0xFF & data[i]);
			if(hex.length()==1) {
				sb.append('0'); //16进制每个字节长度必须是2位
			}
			sb.append(hex);
		}
		return sb.toString();
	}
	
	public static void writeCache(String key, String value) {
		DiskLruCache cache = openCache();
		try {
			if(cache!=null) {
				// edit can return null when the entry can't be edited right now. In that case
				// nothing is written, but the cache is still flushed.
				DiskLruCache.Editor editor = cache.edit(hashKey(key));
				if(editor!=null) {
					OutputStream out = editor.newOutputStream(0);
					// copyStream closes the buffered output in its finally block before returning.
					// That pushes the buffered bytes into the editor's stream before commit runs.
					if(copyStream(new ByteArrayInputStream(value.getBytes()), out)) {
						editor.commit();
					}else {
						editor.abort();
					}
				}
				cache.flush();
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 将输入流的数据拷贝到输出流中
	 */
	private static boolean copyStream(InputStream in, OutputStream out) {
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(in, 8*1024);
			bos = new BufferedOutputStream(out, 8*1024);
	       
	        int i;
	        while (true) {
	            i = bis.read();//一个字节一个字节的读
	            if (i == -1) {
	                return true;
	            } else {
	                bos.write(i);
	            }
	        }
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(bos!=null) bos.close();
				if(bis!=null) bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * 删除缓存
	 * @param key
	 */
	public static void removeCache(String key) {
		DiskLruCache cache = openCache();
		if(cache!=null) {
			try {
				cache.remove(hashKey(key));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private static String hashKey(String key) { //将key求'MD5'后的16进制结果，作为新的key
		String cacheKey;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");//32位-MD5
			digest.update(key.getBytes());
			cacheKey = toHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			// The fallback key is the decimal String hashCode. It can be negative, giving a
			// leading minus sign, and different keys may collide.
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}
}
