/*
 * Downloads missing game resources in the background: each request names one main file plus a list
 * of png files, and a single worker thread fetches them over HTTP into the game folder. Requests
 * go either into a FIFO queue or into a priority list that the worker checks first on every pass;
 * each pass works on one request and sleeps 100 ms when both are empty. The main file is fetched
 * only after every png is done, and a request leaves its queue once the main file exists or
 * downloads, or once any of its files has failed three times. Downloads land in a _tp file renamed
 * on completion, and zip archives are unpacked and then deleted.
 */
package proj.download;

import android.accounts.NetworkErrorException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import proj.core.GameApplication;
import proj.unions.general.L;
import proj.unions.kakao.KK;
import proj.util.Util;

public class GameResDownload
{
	/**
	 * 默认的备份url
	 */
	private static final String BackURL = "http://download.example/update/{0}/{1}";
	
	private static GameResDownload mGameResDownload = null;
	
	/**
	 * Worker thread; the thread sets this back to null when its loop ends.
	 */
	private Thread mThread = null;
	
	/**
	 * 下载命令存储列表
	 */
	private LinkedBlockingQueue<FileData> mNoDealFileListCache = null;
	
	/**
	 * 高优先级下载命令存储列表
	 */
	private List<FileData> mNoDealFileListCacheForVIP = null;
	
	/**
	 * 当前处理的高优先级索引
	 */
	private int indexForVIP = -1;
	
	/**
	 * 当前是否工作状态
	 */
	private boolean isRun = false;
	
	/**
	 * 最大失败次数
	 */
	private static final int topNum = 3;
	
	/**
	 * 默认迷你包存放地址
	 */
	private String customURL = "";
	
   /**
    * Fetched lazily from the current activity the first time a path is needed, then shared by
    * every instance.
    */
   private static GameApplication application = null;
	
	public GameResDownload()
	{
		mNoDealFileListCache = new LinkedBlockingQueue<FileData>();
		// Synchronized so that adds and the worker's index-based reads and removals are each done
		// under the list's lock.
		mNoDealFileListCacheForVIP = Collections.synchronizedList(new ArrayList<FileData>());
		mNoDealFileListCache.clear();
		mNoDealFileListCacheForVIP.clear();
		isRun = false;
	}
	
	/**
	 * 获得默认实例
	 */
	public static GameResDownload getInstance()
	{
		// Created on the first call and reused afterward.
		if (mGameResDownload == null)
		{
			mGameResDownload = new GameResDownload();
		}
		
		return mGameResDownload;
	}
	
	/**
	 * 设置自定义url
	 * @param url url
	 */
	public void setURL(String url)
	{
		customURL = url;
	}
	
	/**
	 * 接收需要下载的文件
	 * @param pngFiles png列表
	 * @param btFile 动画文件
	 */
	public void recvFileName(List<String> pngFiles, String btFile)
	{
		// The last slash-separated part is the name and the text before it the folder, e.g.
		// "ui/hero.bt" gives name "hero.bt" and path "ui/"; a path with no slash leaves both empty
		// and the request is dropped.
		String[] btFileData = btFile.split("/");
		String btName = "";
		String btPath = "";
		if (btFileData.length > 1)
		{
			btName = btFileData[btFileData.length - 1];
			// split takes the name as a regular expression, so a dot in it matches any character.
			btPath = btFile.split(btName)[0];
		}
		
		if (isEmpty(btName) || isEmpty(btPath))
		{
			return;
		}
		
		List<String> pngNames = null;
		List<String> pngPaths = null;
		
		// An empty list leaves both lists null, and FileData then substitutes empty lists.
		if (!pngFiles.isEmpty())
		{
			pngNames = new ArrayList<String>();
			pngPaths = new ArrayList<String>();
			for (int i = 0; i < pngFiles.size(); i ++)
			{
				String item = pngFiles.get(i);
				String[] data = item.split("/");
				// Entries without a slash are skipped, so names and paths are always added in
				// pairs and stay the same length.
				if (data.length > 1)
				{
					String tpPngName = data[data.length - 1];
					String tpPngPath = item.split(tpPngName)[0];
					pngNames.add(tpPngName);
					pngPaths.add(tpPngPath);
				}
			}
		}
		
		// Priority 0 is stored, but the FIFO queue never looks at it.
		mNoDealFileListCache.add(new FileData(pngNames, pngPaths, btName, btPath, 0));
		
		startThread();
	}
	
	/**
	 * 接收需要下载的优先级文件
	 * @param pngFiles png列表
	 * @param btFile 动画文件
	 * @param priority 优先级，数值越小越先处理
	 */
	public void recvFileNameForVIP(List<String> pngFiles, String btFile, int priority)
	{
		// Parsed exactly as in recvFileName; only the target list and the stored priority differ.
		String[] btFileData = btFile.split("/");
		String btName = "";
		String btPath = "";
		if (btFileData.length > 1)
		{
			btName = btFileData[btFileData.length - 1];
			btPath = btFile.split(btName)[0];
		}
		
		if (isEmpty(btName) || isEmpty(btPath))
		{
			return;
		}
		
		List<String> pngNames = null;
		List<String> pngPaths = null;
		
		if (!pngFiles.isEmpty())
		{
			pngNames = new ArrayList<String>();
			pngPaths = new ArrayList<String>();
			for (int i = 0; i < pngFiles.size(); i ++)
			{
				String item = pngFiles.get(i);
				String[] data = item.split("/");
				if (data.length > 1)
				{
					String tpPngName = data[data.length - 1];
					String tpPngPath = item.split(tpPngName)[0];
					pngNames.add(tpPngName);
					pngPaths.add(tpPngPath);
				}
			}
		}
		
		mNoDealFileListCacheForVIP.add(new FileData(pngNames, pngPaths, btName, btPath, priority));
		
		// No new thread is started while one is already running.
		startThread();
	}
	
	/**
	 * 启动处理线程
	 */
	private void startThread()
	{
		// 启动线程处理
		if (mThread == null)
		{
			mThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					isRun = true;
					while(isRun)
					{
						try
						{
							// The priority list is checked first on every pass, so a new priority
							// request goes ahead of a normal one that is still being retried.
							if (!mNoDealFileListCacheForVIP.isEmpty())
							{
								dealFileForVIP();
							}
							else
							{
								if(!mNoDealFileListCache.isEmpty())
								{
									dealFile();
								}
								else
								{
									// Idle wait so that an empty worker does not spin.
									Thread.sleep(100);
								}
							}
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					mThread = null;
				}	
			});
			mThread.start();
		}
	}
	
	/**
	 * 处理普通列表中队首的文件数据
	 */
	private void dealFile()
	{
		FileData item;
		
		// peek keeps the request at the head, so an unfinished one is retried next pass; poll
		// removes it only when it is done or over the failure limit.
		item = mNoDealFileListCache.peek();
		
		if (item.pngFiles != null && !item.pngFiles.isEmpty())
		{
			for (int i = 0; i < item.pngFiles.size(); i ++)
			{
				// Each pass tries every unfinished png once; a failure adds one to that png's own
				// count.
				if (!item.pngFiles.get(i).isFinished)
				{
					// 先判断本地是否存在该文件
					if (isExist(item.pngFiles.get(i).pngPath, item.pngFiles.get(i).pngName))
					{
						item.pngFiles.get(i).isFinished = true;
						continue;
					}
					item.pngFiles.get(i).isFinished = downloadFile(item.pngFiles.get(i).pngName, item.pngFiles.get(i).pngPath);
					
					if (!item.pngFiles.get(i).isFinished)
					{
						item.pngFiles.get(i).time++;
					}
				}
			}
		}
		
		// Example: a png that fails on three passes reaches a count of 3, and the whole request is
		// dropped, main file included.
		if (isOverTime(item))
		{
			// 超时的移除列表
			mNoDealFileListCache.poll();
			return;
		}
		
		if (item.pngFiles != null && !item.pngFiles.isEmpty())
		{
			// The main file waits until every png is finished.
			for (int i = 0; i < item.pngFiles.size(); i ++)
			{
				if (!item.pngFiles.get(i).isFinished)
				{
					return;
				}
			}
		}
		
		// 先判断本地是否存在该文件
		if (isExist(item.btPath, item.btName))
		{
			// 已存在的话移除列表
			mNoDealFileListCache.poll();
			return;
		}
		
		boolean res = downloadFile(item.btName, item.btPath);
		
		if (res)
		{
			// 下载完成列表移除
			mNoDealFileListCache.poll();
		}
		else
		{
			// A failed main download counts against the request itself; it stays queued until this
			// count reaches 3.
			item.time++;
			
			if (isOverTime(item))
			{
				// 超时的移除列表
				mNoDealFileListCache.poll();
				return;
			}
		}
	}
	
	private void dealFileForVIP()
	{
		FileData item;
		
		// Same flow as dealFile, but the request is chosen by priority and removed through the
		// index that getFileDataForVIP records.
		item = getFileDataForVIP();
		
		if (item.pngFiles != null && !item.pngFiles.isEmpty())
		{
			for (int i = 0; i < item.pngFiles.size(); i ++)
			{
				if (!item.pngFiles.get(i).isFinished)
				{
					// 先判断本地是否存在该文件
					if (isExist(item.pngFiles.get(i).pngPath, item.pngFiles.get(i).pngName))
					{
						item.pngFiles.get(i).isFinished = true;
						continue;
					}
					item.pngFiles.get(i).isFinished = downloadFile(item.pngFiles.get(i).pngName, item.pngFiles.get(i).pngPath);
					
					if (!item.pngFiles.get(i).isFinished)
					{
						item.pngFiles.get(i).time++;
					}
				}
			}
		}
		
		if (isOverTime(item))
		{
			// 超时的移除列表
			removeFileDataForVIP();
			return;
		}
		
		if (item.pngFiles != null && !item.pngFiles.isEmpty())
		{
			for (int i = 0; i < item.pngFiles.size(); i ++)
			{
				if (!item.pngFiles.get(i).isFinished)
				{
					return;
				}
			}
		}
		
		// 先判断本地是否存在该文件
		if (isExist(item.btPath, item.btName))
		{
			// 已存在的话移除列表
			removeFileDataForVIP();
			return;
		}
		
		boolean res = downloadFile(item.btName, item.btPath);
		
		if (res)
		{
			// 下载完成列表移除
			removeFileDataForVIP();
		}
		else
		{
			item.time++;
			
			if (isOverTime(item))
			{
				// 超时的移除列表
				removeFileDataForVIP();
				return;
			}
		}
	}
	
	/**
	 * 获得当前应该要处理的优先级文件下载数据
	 */
	private FileData getFileDataForVIP()
	{
		int curPriority = -1;
		indexForVIP = -1;
		// Scanning from the end with a strict < keeps the highest index among equal priorities, so
		// the latest request wins a tie; e.g. priorities 2, 1, 1 at indices 0 to 2 select index 2.
		for (int i = mNoDealFileListCacheForVIP.size() - 1; i >= 0; i --)
		{
			if (curPriority == -1 || mNoDealFileListCacheForVIP.get(i).priority < curPriority)
			{
				curPriority = mNoDealFileListCacheForVIP.get(i).priority;
				indexForVIP = i;
			}
		}
		
		if (indexForVIP != -1 && curPriority != -1)
		{
			return mNoDealFileListCacheForVIP.get(indexForVIP);
		}
		
		return null;
	}
	
	/**
	 * 删除优先级文件下载数据
	 */
	private void removeFileDataForVIP()
	{
		// New requests are only appended, so the saved index still points at the same request; the
		// bounds check covers a list that has shrunk.
		if (indexForVIP >= 0 && indexForVIP < mNoDealFileListCacheForVIP.size())
		{
			mNoDealFileListCacheForVIP.remove(indexForVIP);
		}
		indexForVIP = -1;
	}
	
	/**
	 * 本地文件是否存在
	 * @param path
	 * @param name
	 */
	private boolean isExist(String path, String name)
	{
		if (application == null)
		{
			// The application is taken from the current activity; files are looked up under its
			// game path.
			application = (GameApplication)KK.getInstance().getCurActivity().getApplication();
		}
		
		String newPath = application.getGamePath() + "/" + path;
		
		return KK.getInstance().isExistFile(newPath, name);
	}
	
	/**
	 * 下载文件
	 * @param tpFileName
	 * @param tpFilePath
	 */
	public boolean downloadFile(String tpFileName,String tpFilePath)
	{
		if(application == null)
		{
			application = (GameApplication)KK.getInstance().getCurActivity().getApplication();
		}
		
		String dest = application.getGamePath() + "/";
		try
		{
			final int BUFF_SIZE = 2 * 1024;

			byte[] buffer = new byte[BUFF_SIZE];
			int byteReaded;
			
			// A .pkm name is fetched as its .zip, e.g. "hero.pkm" becomes "hero.zip"; replaceAll
			// takes a regex, so the dot matches any character.
			String fileName = tpFileName.replaceAll(".pkm", ".zip");	
			String filePath = tpFilePath + fileName;

			FileOutputStream fos;
			InputStream is;
			try
			{
				String url;
				if ("".equals(customURL))
				{
					// The default or custom pattern gets "pkm" as {0} and the relative file path
					// as {1}.
					url = MessageFormat.format(BackURL, "pkm", filePath);
				}
				else
				{
					url = MessageFormat.format(customURL, "pkm", filePath);
				}

				HttpGet getMethod = new HttpGet(url);
				HttpClient httpClient = new DefaultHttpClient();

				HttpResponse response = httpClient.execute(getMethod);

				// Any status other than 200 falls through and returns false.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					is = response.getEntity().getContent();

					// Data goes to a _tp file that is renamed only after the stream ends, so a
					// partial download never sits under the real name.
					File f = new File(dest + filePath + "_tp");
					if (f.exists())
					{
						f.delete();
					}
					if (!f.getParentFile().exists())
					{
						f.getParentFile().mkdirs();
					}
					f.createNewFile();
					
					fos = new FileOutputStream(f);
					for (;;)
					{
						try
						{
							byteReaded = is.read(buffer);
						} catch (IOException e)
						{
							// A read failure is rethrown as NetworkErrorException, which the catch
							// below turns into a false result.
							throw new NetworkErrorException(e);
						}

						if (byteReaded > 0)
						{
							fos.write(buffer, 0, byteReaded);
						}

						fos.flush();

						// read returns -1 at end of stream; a read of 0 bytes writes nothing and
						// loops again.
						if (byteReaded == -1)
						{
							break;
						}
					}
					fos.close();
					File newf = new File(dest + filePath);
					f.renameTo(newf);
					
					L.d("Successful file:"+filePath);	
					if (filePath.endsWith(".zip"))	
					{
						// Only zip files are unpacked; the archive is deleted after a successful
						// unpack, and a failed unpack reports the download as failed.
						boolean res = unzipFile(fileName, tpFilePath);
						if (res)
						{
							//解压成功后删除该zip文件
							File zipFile = new File(dest + filePath);
							if (zipFile.exists())
							{
								zipFile.delete();
							}
						}
						else
						{
							return false;
						}
					}
					return true;
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}

		} catch (Exception e)
		{
			e.printStackTrace();

		}
		return false;
	}
	
	private boolean unzipFile(String tpFileName,String tpFilePath)
	{
		boolean bRet = false;
		if(application == null)
		{
			application = (GameApplication)KK.getInstance().getCurActivity().getApplication();
		}
		String dest = application.getGamePath()+"/";
		String srcFileName = dest + tpFilePath + tpFileName;
			
		try
		{
			FileInputStream stream = new FileInputStream(srcFileName);
			try (ZipInputStream inZip = new ZipInputStream(stream))
			{
				// Only the first entry of the archive is extracted.
				ZipEntry zipEntry = inZip.getNextEntry();
				String targetFileName = dest + tpFilePath + zipEntry.getName();
				String tempFileName = dest + tpFilePath + zipEntry.getName() + "_tp";
				// An entry whose resolved path leaves the target folder, such as a name starting
				// with ../, is not written and false is returned.
				if (!isInsideDir(dest + tpFilePath, targetFileName))
				{
					return bRet;
				}
				File tempFile = new File(tempFileName);
				if (tempFile.exists())
				{
					tempFile.delete();
				}
				
				// The entry is also written to a _tp file first and renamed once the copy ends.
				try (FileOutputStream out = new FileOutputStream(tempFileName))
				{
					Util.copy(inZip, out);
					out.close();
					File oldf = new File(tempFileName);
					File newf = new File(targetFileName);
					oldf.renameTo(newf);
					bRet = true;
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}

		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}

		return bRet;
	}
	
	/**
	 * 下载失败次数是否已达上限，达到则从下载队列移除
	 * @param tpFileData
	 */
	private boolean isOverTime(FileData tpFileData)
	{
		boolean bRet = false;
		
		// Either the main file's count or any single png's count reaching topNum (3) puts the
		// request over the limit.
		if (tpFileData.time >= topNum)
		{
			bRet = true;
			L.d("Error file:" + tpFileData.btPath + tpFileData.btName);
		}
		else
		{
			for (int i=0; i<tpFileData.pngFiles.size(); i ++)
			{
				if (tpFileData.pngFiles.get(i).time >= topNum)
				{
					bRet = true;
					L.d("Error file:" + tpFileData.pngFiles.get(i).pngPath + tpFileData.pngFiles.get(i).pngName);
					break;
				}
			}
		}
		
		return bRet;
	}
	
	/**
	 * 文件信息
	 */
	public class FileData
	{
		// bt的名字和路径
		String btName;
		/**
		 * Folder part ending in a slash, as parsed by recvFileName; name and path are joined to
		 * form file paths.
		 */
		String btPath;
		
		// pkm的列表
		List<PngData> pngFiles;
		
		// 是否错误列表
		boolean isError;
		
		// 权重
		int priority = 0;
		
		// 下载失败次数
		int time = 0;
		
		public class PngData
		{
			String pngPath;
			String pngName;
			boolean isFinished = false;
			/**
			 * Failure count for this png alone, compared with topNum in isOverTime.
			 */
			int time = 0;
			
			public PngData(String tpPngPath, String tpPngName)
			{
				pngPath = tpPngPath;
				pngName = tpPngName;
			}
		}
		
		/**
		 * Leaves the main name and path null; only the png list is created.
		 */
		public FileData()
		{
			pngFiles = new ArrayList<PngData>();
		}
		
		public FileData(List<String> pngNames, List<String> pngPaths, String tpBtName, String tpBtPath, int tpPriority)
		{
			// 没有png时recvFileName传入null
			if (pngNames == null || pngPaths == null)
			{
				pngNames = new ArrayList<String>();
				pngPaths = new ArrayList<String>();
			}
			
			// On a size mismatch or empty main file, the constructor returns with isError set and
			// pngFiles null; recvFileName and recvFileNameForVIP pass equal-length lists and
			// non-empty names, so they do not reach this branch.
			if (pngNames.size() != pngPaths.size())
			{
				isError = true;
				return;
			}
			
			if (isEmpty(tpBtName) || isEmpty(tpBtPath))
			{
				isError = true;
				return;
			}
			
			isError = false;
			btPath = tpBtPath;
			btName = tpBtName;
			priority = tpPriority;
			
			pngFiles = new ArrayList<PngData>();
			for (int i = 0; i < pngNames.size(); i ++)
			{
				pngFiles.add(new PngData(pngPaths.get(i), pngNames.get(i)));
			}
		}
		
		public String getName(int index)
		{
			// An index past the end gives an empty string instead of throwing.
			if (pngFiles == null || pngFiles.isEmpty() || (index > pngFiles.size() - 1))
			{
				return "";
			}
			
			return pngFiles.get(index).pngName;
		}
		
		public String getPath(int index)
		{
			if (pngFiles == null || pngFiles.isEmpty() || (index > pngFiles.size() - 1))
			{
				return "";
			}
			
			return pngFiles.get(index).pngPath;
		}
		
	}
	
	private static boolean isInsideDir(String baseDir, String fileName) throws IOException
	{
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(fileName).getCanonicalPath();
		// The trailing separator keeps a sibling with a shared prefix from matching, e.g.
		// /data/game2/x is not inside /data/game.
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	private static boolean isEmpty(String str)
	{
		if (str == null || str.equals(""))
		{
			return true;
		}
		return false;
	}
}
