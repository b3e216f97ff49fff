/*
 * Serves game assets to the WebView from the APK or a local cache instead of the network.
 * createWebViewClient must be called first: it stores the activity that asset and cache access
 * need, loads the bundled gameAssets/fileVersion.json and the cache index, and installs a client.
 * That client's shouldInterceptRequest handles jpg, png, json and txt URLs under an /assets/ path.
 * A request is answered from the APK when its ?v= version matches the bundled table, otherwise
 * from a cached file named by the URL's MD5; failing both, a background download fills the cache
 * and null lets the WebView fetch the file itself.
 */
package qyhx;

import android.annotation.SuppressLint;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetsUtil
{
	private MainActivity _activity;
	private WebView _webView;
	private static AssetsUtil _inst;
	private JSONObject _fileVersionJSONObject;
	private JSONObject _localFileVersionJSONObject;

	/**
	 * URL to MIME type, with "" for URLs the interceptor leaves alone.
	 */
	private Map<String, String> _parsedMap = new HashMap<String, String>();
	/**
	 * URL to bundled asset path, or "" once the URL's version is known not to match the bundle.
	 */
	private Map<String, String> _parsedLocalMap = new HashMap<String, String>();
	/**
	 * URL to file extension, filled by geMimeTypeByUrl and used to name cache files.
	 */
	private Map<String, String> _urlTypeMap = new HashMap<String, String>();

	public static AssetsUtil inst()
	{
		if(_inst == null)
		{
			_inst = new AssetsUtil();
		}
		return _inst;
	}

	public void createWebViewClient(MainActivity activity, WebView webView)
	{
		_activity = activity;
		//检查本地文件版本
		initFileVersion();
		initLocalFileVersion();

		_webView = webView;
		//资源本地处理

		@SuppressLint("NewApi")
		WebViewClient mWebViewClient = new WebViewClient()
		{

			@Override
			@SuppressLint("NewApi")
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
			{
				String url = request.getUrl().toString();
				//根据url返回mineType
				String mimeType = AssetsUtil.inst().geMimeTypeByUrl(url);
				if(mimeType.equals(""))
				{
					//不需要处理，直接交给系统加载
					return null;
				}
				WebResourceResponse webResourceResponse = null;
				//如果包内文件不存在，则检查web缓存，如果browser缓存不存在，则下载CDN上的资源并返回空的资源尽快结束请求
				InputStream inputSteam = AssetsUtil.inst().checkGetPackageFileInputStream(url);
				if(inputSteam == null)
				{
					// geMimeTypeByUrl stores an extension for every URL it gave a MIME type, so
					// this is set whenever that lookup succeeded.
					String urlType = _urlTypeMap.get(url);
					if(urlType == null)
					{
						return null;
					}
					//现检查VFS缓存
					String localName = AssetsUtil.this.getUrlMd5(url);
					if(!localName.isEmpty())
					{
						// For example, an extension of png gives <cache dir>/assets/<32 hex
						// digits>.png.
						localName = AssetsUtil.this.getLocalPath() + localName + "." + urlType;
						try
						{
							// If the cache file is missing the open throws, a download is started
							// and null is returned, so the WebView loads this request from the
							// network.
							InputStream cacheStream = new FileInputStream(localName);
							webResourceResponse = new WebResourceResponse(mimeType, "UTF-8", cacheStream);
						}
						catch(Exception e)
						{
							//后台下载
							AssetsUtil.this.downFileToLocalCache(url, localName);
						}
					}
					else
					{
						// Reached only when MD5 is unavailable; the response has no body.
						webResourceResponse = new WebResourceResponse(mimeType, "UTF-8", null);
					}
				}
				else
				{
					//如果包内资源存在则返回本地资源
					webResourceResponse = new WebResourceResponse(mimeType, "UTF-8", inputSteam);
				}
				return webResourceResponse;
			}

		};
		_webView.setWebViewClient(mWebViewClient);
	}

	private void initFileVersion()
	{
		try
		{
			// Bundled version table; if it is absent or unparseable the field stays null and no
			// request is served from the APK.
			InputStream inputStream = getInputStreamByUrl("gameAssets/fileVersion.json");
			if(inputStream != null)
			{
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufReader = new BufferedReader(inputStreamReader);
				StringBuffer buffer = new StringBuffer("");
				String str;
				while((str = bufReader.readLine()) != null)
				{
					buffer.append(str);
					buffer.append("\n");
				}
				bufReader.close();
				_fileVersionJSONObject = new JSONObject(buffer.toString());
			}
		}
		catch(Exception e)
		{
		}
	}

	//根据后缀名返回mineType
	public String geMimeTypeByUrl(String url)
	{
		if(url == null)
		{
			return "";
		}
		String mimeType = _parsedMap.get(url);
		if(mimeType != null)
		{
			return mimeType;
		}
		else
		{
			mimeType = "";
		}
		// Worked example: a URL ending in /assets/ui/btn.png?v=12 loses the version, splits to
		// ui/btn.png, and its last dot segment png gives image/png; a path with no dot is cached
		// as "" and never intercepted.
		String[] urlSplits0 = url.split("\\?v=");
		String[] urlSplits = urlSplits0[0].split("/assets/");
		if(urlSplits.length >= 2)
		{
			String[] splitsBack = urlSplits[1].split("\\.");
			String backType = splitsBack.length >= 2 ? splitsBack[splitsBack.length - 1] : null;
			if(backType != null)
			{
				_urlTypeMap.put(url, backType);
				if(backType.equals("jpg"))
				{
					mimeType = "image/jpeg";
				}
				else if(backType.equals("png"))
				{
					mimeType = "image/png";
				}
				else if(backType.equals("json") || backType.equals("txt"))
				{
					mimeType = "text/plain";
				}
			}
		}
		_parsedMap.put(url, mimeType);

		return mimeType;
	}

	//检查包内资源，包内资源最新则直接返回本地资源，否则检查VFS缓存中的文件
	public InputStream checkGetPackageFileInputStream(String url)
	{
		if(url == null || _fileVersionJSONObject == null)
		{
			return null;
		}

		InputStream inputStream = null;
		String parsedLocalMapStr = _parsedLocalMap.get(url);
		if(parsedLocalMapStr != null)
		{
			if(parsedLocalMapStr != "")
			{
				inputStream = getInputStreamByUrl(parsedLocalMapStr);
			}
		}
		else
		{
			String[] urlSplits = url.split("/assets/");
			if(urlSplits.length >= 2)
			{
				String assetsUrlMiddle = urlSplits[1];
				String[] urlSplitsRemoveV = assetsUrlMiddle.split("\\?v=");
				// A URL without a ?v= version is never matched to the bundle and gets no memo
				// entry.
				if(urlSplitsRemoveV.length >= 2)
				{
					String extractMiddle = urlSplitsRemoveV[0];
					String[] splitsMiddle = extractMiddle.split("/");
					String assetsUrl = "gameAssets/" + urlSplitsRemoveV[0];

					// Picture paths are versioned per directory: for maps/picture/1001/bg.jpg?v=7
					// the parent folder 1001 is looked up in the top-level table and must equal
					// the string 7.
					int headPiccPos = assetsUrlMiddle.indexOf("maps/picture/");
					int clientVersion = -1;
					if(headPiccPos != -1)
					{
						String realVersionStr = urlSplitsRemoveV[1];
						int len = splitsMiddle.length;
						String reslvId = splitsMiddle[len - 2];
						// A missing directory key throws and leaves no memo entry, so the lookup
						// is repeated on later requests.
						try
						{
							String fileVersion = _fileVersionJSONObject.getString(reslvId);
							if(realVersionStr.equals(fileVersion))
							{
								_parsedLocalMap.put(url, assetsUrl);
								inputStream = getInputStreamByUrl(assetsUrl);
							}
							else
							{
								_parsedLocalMap.put(url, "");
							}
						}
						catch(JSONException e)
						{
						}
					}
					else
					{
						try
						{
							// An unparseable version leaves -1.
							clientVersion = Integer.parseInt(urlSplitsRemoveV[1]);
						}
						catch(Exception e)
						{

						}
						int realVersion = 0;
						try
						{
							// Other paths walk the nested assets object: for ui/btn.png?v=12 it
							// reads assets.ui, then the integer under btn.png, which must equal
							// 12.
							JSONObject assetsJSONObj = _fileVersionJSONObject.getJSONObject("assets");
							int off = 0;
							JSONObject node = assetsJSONObj;
							int len = splitsMiddle.length;
							while(off < len)
							{
								try
								{
									if(off != len - 1)
									{
										node = node.getJSONObject(splitsMiddle[off]);
										if(node == null)
										{
											break;
										}
									}
									else
									{
										realVersion = node.getInt(splitsMiddle[off]);
									}
								}
								catch(JSONException e)
								{
									break;
								}
								++off;
							}
						}
						catch(JSONException e)
						{
						}
						// A missing or unreadable entry leaves realVersion at 0, so such a file
						// matches only v=0.
						if(clientVersion == realVersion)
						{
							_parsedLocalMap.put(url, assetsUrl);
							inputStream = getInputStreamByUrl(assetsUrl);
						}
						else
						{
							_parsedLocalMap.put(url, "");
						}
					}
				}
			}
		}
		return inputStream;
	}

	/**
	 * Opens a file inside the APK assets. It returns null for an empty path, before
	 * createWebViewClient has set the activity, or when the file is missing; callers get a fresh
	 * stream each time.
	 */
	public InputStream getInputStreamByUrl(String url)
	{
		InputStream inputStream = null;
		if(_activity != null && !url.isEmpty())
		{
			try
			{
				inputStream = _activity.getAssets().open(url);
			}
			catch(IOException e)
			{
			}
		}
		return inputStream;
	}

	private void initLocalFileVersion()
	{
		// Index of downloaded files, keyed by assets path without version, valued by cache file
		// path.
		String localPath = getLocalPath() + "fileVersion.json";

		try
		{
			StringBuilder sb = new StringBuilder();
			File file = new File(localPath);
			InputStream localFIS = new FileInputStream(file);
			int ib = -1;
			while((ib = localFIS.read()) != -1)
			{
				sb.append((char)ib);
			}
			localFIS.close();
			String content = sb.toString();
			_localFileVersionJSONObject = new JSONObject(content);
		}
		catch(Exception e)
		{
			// Any failure, including no index yet on first run, starts an empty index so downloads
			// can always record into it.
			_localFileVersionJSONObject = new JSONObject();
		}
	}

	private void saveLocalFileVersion()
	{
		String localPath = getLocalPath() + "fileVersion.json";
		try
		{
			File file = new File(localPath);
			OutputStream os = new FileOutputStream(file);
			String jsonStr = _localFileVersionJSONObject.toString();
			os.write(jsonStr.getBytes());
			os.close();
		}
		catch(Exception e)
		{
		}
	}

	//获取本地存储路径
	private String getLocalPath()
	{
		// mkdir creates only this last level, under the app's cache directory, which already
		// exists.
		String pathStr = _activity.getApplicationContext().getCacheDir().getPath() + "/assets/";
		File pathDir = new File(pathStr);
		if(!pathDir.exists())
		{
			pathDir.mkdir();
		}
		return pathStr;
	}

	//获取url的md5
	public String getUrlMd5(String url)
	{
		String retMd5Str = "";
		try
		{
			String checkStr = url;
			// The hashed string keeps the ?v= part, so each version of a file gets its own cache
			// name: /assets/ui/btn.png?v=12 hashes assets/ui/btn.png?v=12.
			if(url.indexOf("/assets/") != -1)
			{
				checkStr = "assets/" + url.split("/assets/")[1];
			}

			MessageDigest md5 = MessageDigest.getInstance("md5");
			md5.update(checkStr.getBytes());
			byte[] result = md5.digest();

			StringBuilder sb = new StringBuilder();
			for(byte b : result)
			{
				// Masking makes the byte unsigned, and single-digit values get a leading zero,
				// giving 32 lowercase hex digits.
				int value = b & 0xff;
				String hexStr = Integer.toHexString(value);
				if(hexStr.length() == 1)
				{
					sb.append('0');
				}
				sb.append(hexStr);
			}
			retMd5Str = sb.toString();
		}
		catch(NoSuchAlgorithmException e)
		{
		}

		return retMd5Str;
	}

	private void downFileToLocalCache(String cdnPath, String localPath)
	{
		// Each call starts its own thread.
		Runnable runable = new Runnable()
		{
			public void run()
			{
				//先下载到临时文件，完整后再改名为缓存文件，下载中的请求读不到半个文件
				File file = null;
				FileOutputStream fs = null;
				HttpURLConnection conn = null;
				try
				{
					URL url = new URL(cdnPath);
					conn = (HttpURLConnection)url.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setReadTimeout(5 * 1000);
					conn.setRequestProperty("Charset", "UTF8");
					conn.setRequestMethod("GET");
					int code = conn.getResponseCode();
					if(code == HttpURLConnection.HTTP_OK)
					{
						// Created in the same folder as the target so that renameTo moves it
						// within one filesystem.
						file = File.createTempFile("down", ".tmp", new File(localPath).getParentFile());
						fs = new FileOutputStream(file);
						InputStream fis = conn.getInputStream();
						BufferedInputStream bis = new BufferedInputStream(fis);
						byte[] tmp = new byte[1024];
						int i = 0;
						while((i = bis.read(tmp)) != -1)
						{
							fs.write(tmp, 0, i);
						}
						fs.close();
						fis.close();
						bis.close();
						if(!file.renameTo(new File(localPath)))
						{
							// A failed rename goes to the catch below, which deletes the temp
							// file.
							throw new IOException("rename " + file);
						}
						String[] urlSplits = cdnPath.split("/assets/");
						if(urlSplits.length >= 2)
						{
							// The index key drops the version, so a newer download of
							// assets/ui/btn.png replaces the entry and the older version's file is
							// deleted.
							String checkStr = "assets/" + urlSplits[1].split("\\?v=")[0];
							try
							{
								String oldLocalPath = _localFileVersionJSONObject.optString(checkStr);
								File oldLocalFile = new File(oldLocalPath);
								if(oldLocalFile.exists() && !oldLocalPath.equals(localPath))
								{
									oldLocalFile.delete();
								}
								_localFileVersionJSONObject.put(checkStr, localPath);
								saveLocalFileVersion();
							}
							catch(JSONException e)
							{
							}
						}
					}
				}
				catch(Exception e)
				{
					//下载失败不留下半个文件
					if(file != null)
					{
						file.delete();
					}
				}
				finally
				{
					try
					{
						if(fs != null)
						{
							fs.close();
						}
					}
					catch(IOException e)
					{
					}
					if(conn != null)
					{
						conn.disconnect();
					}
				}
			}
		};
		new Thread(runable).start();
	}

}
