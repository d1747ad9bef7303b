/*
 * Loads the bundled sign dictionary from assets and serves it as alphabetical groups. The
 * constructor creates one group per character of alphabet and collects the idle assets. It then
 * parses signs/file_list.txt into LocalFile entries filed under their letter group and sorts every
 * group by accent-free name. Callers reach entries by name or by group and position, read their
 * text from assets or from downloaded files, and step to neighbouring entries across group
 * borders. All of these share files, map and headers, which the constructor fills.
 */
package com.Solnerex.ProDeafMovel.IO;

import android.content.res.AssetManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Solnerex.ProDeafMovel.ProDeafConstants;

import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LocalFileHelper
{
	/**
	 * Upper-cased sign name to its entry; every name listed in map is a key here.
	 */
	public HashMap<String, LocalFile> files;
	public ArrayList<String> headers;
	public HashMap<String, List<String>> map;
	/**
	 * "-" comes first so it can serve as the catch-all group for words not starting with A–Z; its
	 * character indices match the indices of headers.
	 */
	private String alphabet = "-ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private AssetManager assetManager;
	public ArrayList<LocalFile> idles;
	public static int CurrentVersion = 0;
	protected int targetVersion = 0;
	public static Boolean downloading = false;
	
	public static LinearLayout downloadLayout;
	public static TextView downloadText;
	public static View downloadView;
	public static ImageView downloadIcon;
	
	public LocalFileHelper(AssetManager _assetManager)
	{
		int i;
		assetManager = _assetManager;
		headers = new ArrayList<String>();
		map = new HashMap<String, List<String>>();
		files = new HashMap<String, LocalFile>();
		idles = new ArrayList<LocalFile>();

		
		// Each character becomes a header and an empty group list, in alphabet order, so
		// headers.get(0) is "-".
		for(i = 0; i< alphabet.length(); i++)
		{
			headers.add(alphabet.substring(i, i + 1));
			map.put(alphabet.substring(i, i + 1), new ArrayList<String>());
		}
		
		try 
		{
			// Every asset in the idle folder becomes an entry read from "idle/"; a listing error
			// leaves idles empty.
			String[] list = _assetManager.list("idle");
			
			if(list.length > 0)
			{
				for(String file : list)
				{
					LocalFile lf = new LocalFile(file, "", false);
					lf.folder = "idle/";
					idles.add(lf);
				}
			}		
		} 
		catch (IOException e2)
		{
		}
		
		try
		{
			InputStream inpStr;
			inpStr = assetManager.open("signs/file_list.txt");
			int size = inpStr.available();
			byte[] buffer = new byte[size];
			inpStr.read(buffer);
			inpStr.close();
			String text = new String(buffer);
			
			// Entries are separated by ':' and hold "id~name"; for example "12~casa" gives name
			// "CASA" in group "C", read from asset "signs/f12.txt".
			String[] splits = text.split(":");
			
			for(i = 0;i< splits.length; i++)
			{
				String[] desc = splits[i].split("~");
				String name = desc[1].toUpperCase(Locale.getDefault());
				// Names starting with "_IDLE" are skipped, so they appear neither in files nor in
				// any group.
				if(!name.startsWith("_IDLE"))
				{
					String st = GetLetterGroup(name);

					map.get(st).add(name);
					LocalFile file = new LocalFile("f" + desc[0] + ".txt", st, name); 
					// A repeated name is listed twice in its group, while files keeps only the
					// last entry.
					files.put(name, file);
				}
			}
		} 
		catch (IOException e)
		{
		}	
		// Runs even when the list could not be read, in which case it sorts empty groups.
		orderDictionaryList();
	}

	
	public void orderDictionaryList()
	{
		Comparator<String> comparator = new Comparator<String>()
		{
			@Override
			public int compare(String lhs, String rhs)
			{
				LocalFile l = files.get(lhs);
				LocalFile r = files.get(rhs);

				// A name missing from files sorts as greater than the other side; it is logged
				// only in DEBUG builds.
				if(l == null || r == null)
				{
					if(ProDeafConstants.DEBUG)
					{
						Log.e("ProDeafMovelTag", "NULL");
						
						if(l == null)
							Log.e("ProDeafMovelTag", lhs);
						
						if(r == null)
							Log.e("ProDeafMovelTag", rhs);
						
						Log.e("ProDeafMovelTag", "---");
					}
					
					return 1;
				}
					
				return l.sortName.compareTo(r.sortName);
			}
		};
		
		for(int i = 0; i < headers.size(); i++)
		{
			String h = headers.get(i);
			Collections.sort(map.get(h), comparator);
		}
	}
	
	public String GetLetterGroup(String word)
	{
		// Only the first character decides the group, so word must be non-empty. Its accent is
		// stripped as in LocalFile, so "ÉGUA" goes to "E", while a digit, a lower-case letter or
		// any other non-header character goes to "-".
		String st = word.substring( 0, 1);
		st = Normalizer.normalize(st, Normalizer.Form.NFD);
		st = st.replaceAll("[^\\p{ASCII}]", "");
		
		if (!map.containsKey(st))
		{
			st = headers.get(0);
		}
		
		return st;
	}
	
	public LocalFile GetLocalFile(String name)
	{
		return files.get(name);
	}
	
	public LocalFile GetLocalFile(int gp, int cp)
	{
		// gp indexes headers and cp is the sorted position inside that group; out-of-range values
		// throw.
		return files.get(map.get(headers.get(gp)).get(cp));
	}
	
	/**
	 * Reads the bundled asset unless the entry is marked downloaded. A downloaded entry is read
	 * through FileContent; a bundled one whose asset is missing or empty gives "".
	 */
	public String GetLocalFileContent(LocalFile localFile)
	{
		String result = "";
		
		if (!localFile.isDownloaded)
		{
			try
			{
				// The asset path is folder plus file name, such as "signs/f12.txt"; a read error
				// is printed and leaves result empty.
				InputStream inpStr = assetManager.open(localFile.folder + localFile.internalFileName);
				int size = inpStr.available();
				byte[] buffer = new byte[size];
				inpStr.read(buffer);
				inpStr.close();
				result = new String(buffer);
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		if (result.length() == 0 && localFile.isDownloaded)
		{
			result = localFile.FileContent();
		}
		
		return result;
	}
	
	public String GetLocalFileContent(int gp, int cp)
	{
		LocalFile localFile = GetLocalFile(gp, cp);
		return GetLocalFileContent(localFile);
	}
	
	/**
	 * At the start of a group, returns the last entry of the nearest preceding group that has
	 * entries. It returns null if there is none or if f is in "-". Exceptions are logged and give
	 * null.
	 */
	public LocalFile GetPrevious(LocalFile f)
	{
		try
		{
			List<String> l = map.get(f.headerKey);
			int i = l.indexOf(f.key);
			
			if (i != 0)
			{
				return files.get(l.get(i - 1));
			}
			else
			{
				// alphabet and headers share indices, so this is the preceding group. With f first
				// in "C" and "B" empty, i goes from 2 to 1 and returns the last entry of "A" if
				// that group has one.
				i = alphabet.indexOf(f.headerKey) - 1;
				
				while (i >= 0 && map.get(alphabet.substring(i, i + 1)).isEmpty())
					i--;
				
				if (i >= 0)
				{
					String key = alphabet.substring(i, i + 1);
					
					l = map.get(key);
					
					if (l == null || l.size() == 0)
					{
						Log.e("ProdeafMovelTag", "Key not found: " + key);
						return null;
					}
					else
					{
						return files.get(l.get(l.size() - 1));
					}
				}
			}
		}
		catch(Exception e)
		{
			Log.e("ProdeafMovelTag", "Error looking for Previous sign of " + f.key);
			Log.e("ProdeafMovelTag", e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * At the end of a group, returns the first entry of the nearest following group that has
	 * entries. It returns null if there is none or if f is in "Z".
	 */
	public LocalFile GetNext(LocalFile f)
	{
		try
		{
			List<String> l = map.get(f.headerKey);
			int i = l.indexOf(f.key);
			
			if (i != l.size() - 1)
			{
				return files.get(l.get(i + 1));
			}
			else
			{
				// Scans the groups after f's header, skipping empty ones; running past "Z" ends
				// with null.
				i = alphabet.indexOf(f.headerKey) + 1;
				
				while (i < alphabet.length() && map.get(alphabet.substring(i, i + 1)).isEmpty())
					i++;
				
				if (i < alphabet.length())
				{
					String key = alphabet.substring(i, i + 1);
					l = map.get(key);
					
					if (l == null || l.size() == 0)
					{
						Log.e("ProdeafMovelTag", "Key not found: " + key);
						return null;
					}
					else
					{
						return files.get(l.get(0));
					}
				}
			}
		}
		catch(Exception e)
		{
			Log.e("ProdeafMovelTag", "Error looking for Next sign of " + f.key);
			Log.e("ProdeafMovelTag", e.getMessage());
		}
		
		return null;
	}
}
