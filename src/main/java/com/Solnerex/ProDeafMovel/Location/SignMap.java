package com.Solnerex.ProDeafMovel.Location;

import android.util.Log;

import com.Solnerex.ProDeafMovel.IO.LocalFile;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/// <summary>
/// Store metadata about all sign files on Dictionary.
/// </summary>
public class SignMap {

    /**
     * Order sets header positions and the Previous/Next neighbour letters; "-" is first so index 0
     * is the fallback group for words not starting with A-Z.
     */
    private final String alphabet = "-ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /// <summary>
    /// List of header "letters" used to split dictionary on compact view.
    /// </summary>
    public ArrayList<String> headers;
    /// <summary>
    /// Dict of letter to all words starting with respective letter.
    /// </summary>
    public HashMap<String, List<String>> map;

    /// <summary>
    /// Dict of all FileSources, indexable by word key
    /// </summary>
    public HashMap<String,  LocalFile> files;

    /// <summary>
    /// Constructor of SignMap.
    /// </summary>
    /// <param name="localization">Localization, used to get resource name and local folder name.</param>
    /// <param name="wordList">List of Words and their sign indices (Strings). One per word on dictionary.</param>
    /// <param name="downloadedAll">Whether the sign files were downloaded.</param>
    public SignMap(ProDeafLocalization localization, String[] wordList, Boolean downloadedAll)
    {

        this.headers = new ArrayList<String>();
        this.map = new HashMap<String, List<String>>();
        this.files = new HashMap<String,  LocalFile>();
        String rootdir = localization.getRootDir();


        // Every letter gets a header and an empty list, so map.get never returns null for a letter
        // of alphabet.
        for (int i = 0; i < alphabet.length(); i++)
        {
            headers.add(alphabet.substring(i, i + 1));
            map.put(alphabet.substring(i, i + 1), new ArrayList<String>());
        }

        for(int i = 0; i< wordList.length; i++){
            // Each entry must be "fileIndex~WORD"; an entry without '~' throws
            // ArrayIndexOutOfBoundsException and aborts the whole map.
            String[] s = wordList[i].split("~");

            String fname = s[0];
            // Keys in map and files are upper case in the default locale, so lookups must use the
            // same case.
            s[1] = s[1].toUpperCase(Locale.getDefault());

            String name = s[1];
            // Words starting with "_" get no group and no file entry.
            if(!name.startsWith("_")){
                String st = GetLetterGroup(name);
                // Words keep input order inside a group; lists are not sorted, and Previous/Next
                // follow this order.
                map.get(st).add(name);

                LocalFile file = null;
                if(downloadedAll)
                {
                    // Local sign path is rootdir + "/f" + fileIndex + ".txt", e.g. index 12 gives
                    // "<root>/f12.txt".
                    File f = new File(rootdir + "/f" + fname + ".txt");
                    if (f.exists()) {
                        file = new LocalFile(f, st, name);
                    }
                }
                // Missing or not downloaded signs still get an entry, keyed by word instead of a
                // file.
                if (file == null)
                    file = new LocalFile(name, st, false);
                // A repeated word appears twice in its group but keeps only the later LocalFile.
                files.put(name, file);
            }
        }
    }

    /// <summary>
    /// Gets a letter group from loaded keys, using first char of original.
    /// </summary>
    /// <param name="original"></param>
    /// <returns></returns>
    public String GetLetterGroup(String original)
    {
        //Gets first letter, remove accents, and search on map. If not found, resort to first key on headers.
        String st = original.substring(0, 1);
        // NFD splits an accented letter into base plus mark and the mark is stripped, so "É"
        // groups under "E"; a digit or a letter with no ASCII base falls back to "-". An empty
        // word throws on substring.
        st = Normalizer.normalize(st, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        if (!map.containsKey(st))
        {
            st = headers.get(0);
        }
        return st;
    }

    /// <summary>
    /// Returns a LocalFile from a key name.
    /// </summary>
    /// <param name="key"></param>
    /// <returns></returns>
    public LocalFile GetLocalFile(String key)
    {
        return files.get(key);
    }

    /// <summary>
    /// Returns a LocalFile from coordinates. GP = group position, CP = character position.
    /// </summary>
    /// <param name="groupPos"></param>
    /// <param name="charPos"></param>
    /// <returns></returns>
    public LocalFile GetLocalFile(int groupPos, int charPos)
    {
        // Positions outside the header or group lists throw IndexOutOfBoundsException.
        String key = map.get(headers.get(groupPos)).get(charPos);
        return files.get(key);
    }


    /// <summary>
    /// Returns a LocalFile from previous word on Map. Returns null if not found.
    /// </summary>
    /// <param name="f"></param>
    /// <returns></returns>
    public LocalFile GetPrevious(LocalFile f)
    {
        try{
            List<String> l = map.get(f.headerKey);
            int pos = l.indexOf(f.key); //Posição atual da palavra
            // A key missing from its group gives pos -1; l.get(-2) below then throws and the catch
            // returns null.
            if (pos == 0)   //Se for a primeira palavra
            {
                // A header key not in alphabet also gives a negative index and returns null.
                int ind = alphabet.indexOf(f.headerKey)-1; //Índice da letra anterior do alfabeto
                // Letters without words are skipped, back to the nearest one that has words.
                while (ind >= 0 && map.get(alphabet.substring(ind, ind + 1)).isEmpty())
                    ind--;
                if (ind < 0) //Se for o primeiro do alfabeto
                {
                    return null;
                }
                else
                {
                    String key = alphabet.substring(ind, ind + 1); //letra anterior
                    l = map.get(key);  //Coloca as palavras daquele índice do mapa na list
                    if (l == null || l.size() == 0)
                    {
                        Log.e("ProdeafMovelTag", "Key not found: " + key);
                        return null;
                    }
                    else
                        return files.get(l.get(l.size() - 1));      //retorna a última palavra da lista
                }
            }
            else
            {
                return files.get(l.get(pos - 1));       //retorna a palavra anterior
            }
        }
        catch(Exception e){
            Log.e("ProdeafMovelTag", "Error looking for Previous sign of "+ f.key);
            Log.e("ProdeafMovelTag", e.getMessage());
            return null;
        }

    }

    /// <summary>
    /// Returns a LocalFile from next word on Map. Returns null if not found.
    /// </summary>
    /// <param name="f"></param>
    /// <returns></returns>
    public LocalFile GetNext(LocalFile f)
    {
        try{
            List<String> l = map.get(f.headerKey);
            int pos = l.indexOf(f.key);
            if (pos == l.size() - 1)
            {
                int ind = alphabet.indexOf(f.headerKey);
                // Letters without words are skipped, on to the nearest one that has words.
                while (ind + 1 < alphabet.length() && map.get(alphabet.substring(ind + 1, ind + 2)).isEmpty())
                    ind++;
                // "Z" is the last letter, so its last word has no next sign.
                if (ind + 1 < alphabet.length())
                {
                    String key = alphabet.substring(ind + 1, ind + 2);
                    l = map.get(key);
                    if (l == null || l.size() == 0)
                    {
                        Log.e("ProdeafMovelTag", "Key not found: " + key);
                        return null;
                    }
                    else
                        return files.get(l.get(0));
                }
                else
                    return null;
            }
            else
            {
                return files.get(l.get(pos + 1));
            }
        }
        catch(Exception e){
            Log.e("ProdeafMovelTag", "Error looking for Next sign of "+ f.key);
            Log.e("ProdeafMovelTag", e.getMessage() );
            return null;
        }

    }
}
