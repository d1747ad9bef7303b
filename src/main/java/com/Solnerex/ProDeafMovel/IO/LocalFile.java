/*
 * Holds one sign entry: its group header, its lookup key, an accent-free sort key and where its
 * text lives. That is a bundled asset named by folder plus internalFileName, or for downloaded
 * entries a File read through FileContent. LocalFileHelper builds these entries, sorts them by
 * sortName and reads their text.
 */
package com.Solnerex.ProDeafMovel.IO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.Normalizer;

public class LocalFile
{
	private File file;
	public String internalFileName;
	public String sortName;
	public String signName;
	public String headerKey;
	public String key;
	public String folder = "signs/";
	public Boolean isDownloaded = false;
	
	public LocalFile(File f, String header, String k)
	{
		this.file = f;
		this.headerKey = header;
		this.key = k;
		// Only this constructor sets file, so FileContent can read only entries built here.
		isDownloaded = true;
		UpdateSortName();
		
	}
	
	public LocalFile(String name, String header, Boolean _isDownloaded)
	{
		this.internalFileName = name;
		this.headerKey = header;
		this.key = name;
		// sortName is left null here; the shown code uses these entries only for the idle list,
		// never for the sorted groups.
		isDownloaded = false;
	}

	public LocalFile(String fileName, String header, String k)
	{
		this.internalFileName = fileName;
		this.headerKey = header;
		this.key = k;
		UpdateSortName();
	}
	
	void UpdateSortName()
	{
		// NFD splits an accented letter into base letter plus combining mark, and the next line
		// drops the marks, so key "ÁGUA" gives sortName "AGUA".
		sortName = Normalizer.normalize(key, Normalizer.Form.NFD);
		sortName = sortName.replaceAll("[^\\p{ASCII}]", "");
	}
	
	public String FileContent()
	{
        try
        {
                BufferedReader inpStr = new BufferedReader(new FileReader(file));
                StringBuilder builder = new StringBuilder();
                String line;
                // Lines are joined with no separator between them, and any IOException yields "".
                while ((line = inpStr.readLine()) != null) 
                {
                        builder.append(line);
                }
                inpStr.close();
                return builder.toString();
        }
        catch (IOException e){}
        return "";
	}
}
