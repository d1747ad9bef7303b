/*
 * Turns a sentence into the ordered texts of its signs. ConvertTextToSign splits the text into
 * words and tries each one in turn as a compound with up to three following words, then as itself,
 * then as a letter-plus-number or '@' variant from its letter group. If none of these matches, it
 * fingerspells the word. It then reads each chosen entry's text through the shared
 * LocalFileHelper. The static iterator is shared by the word loop and GetComposedWord, which moves
 * it past the words a compound consumed.
 */
package com.Solnerex.ProDeafMovel.IO;

import com.Solnerex.ProDeafMovel.Location.ProDeafLocalizationManager;
import com.Solnerex.ProDeafMovel.Location.SignMap;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;

import java.util.ArrayList;
import java.util.List;

public class LocalSignBuilder {

	public static int iterator = 0;
	
	public static ArrayList<String> ConvertTextToSign(String text)
	{
		ArrayList<String> items = new ArrayList<String>();
		String[] words = SplitWords(text);
		String[] nextWords;
		String word;
		int length = words.length;
		ArrayList<LocalFile> signs = new ArrayList<LocalFile>();
		
		for(iterator = 0; iterator < length; iterator++) {
			word = words[iterator];
			
			// Empty strings left between adjacent delimiters, as in "a, b", are skipped.
			if(word.length() > 0) {
				// Verificar se a palavra atual é a ultima
				if(iterator == length-1) {
					ConvertWordToSign(signs, word);
				}
				else {
					// All remaining words are passed on, though at most three of them are used.
					nextWords = new String[length-(iterator+1)];
					
					for(int i=0; i < nextWords.length; i++) {
						nextWords[i] = words[iterator+(i+1)];
					}
					
					ConvertWordToSign(signs, word, nextWords);
				}
			}
		}

		LocalFileHelper lf = ScreenManager.ProDeafInstance.localFileHelper;

		for(int i=0; i < signs.size(); i++)
		{
			items.add(lf.GetLocalFileContent(signs.get(i)));
			
		}
		
		return items;
	}
	
	private static void ConvertWordToSign(ArrayList<LocalFile> signs, String curWord, String... nextWords)
	{
		LocalFile sign = WordExists(curWord, nextWords);
		
		if(sign != null)
		{
			signs.add(sign);
		}
		else		
		{
			String letter;
			// Fingerspelling keeps only ASCII letters and digits, so "João" is spelt J, O, O;
			// characters with no entry in the sign map are left out.
			curWord = curWord.replaceAll("[^a-zA-Z0-9]", "");
			curWord = curWord.toUpperCase();
			
			for(int i=0; i < curWord.length(); i++) {
				letter = curWord.substring(i, i+1);
				
				if(ProDeafLocalizationManager.currentLocalization.getSignMap().files.containsKey(letter))
				{
					signs.add(ProDeafLocalizationManager.currentLocalization.getSignMap().files.get(letter));
				}
			}
		}
	}
	
	private static LocalFile WordExists(String word, String... nextWords)
	{
		word = word.toUpperCase();
		
		LocalFile composed;
		
		if(nextWords.length > 0)
		{
			composed = GetComposedWord(word, nextWords);
			if(composed != null)
				return composed;
		}		

		SignMap map = ProDeafLocalizationManager.currentLocalization.getSignMap();
		
		if(!map.files.containsKey(word))
		{
			// Check if can be the header with numbers
			LocalFileHelper lf = ScreenManager.ProDeafInstance.localFileHelper;

			// Looks for a variant entry in the sign map's list for the word's letter group, as
			// grouped by the helper.
			List<String> l = map.map.get(lf.GetLetterGroup(word));
			
			for(int i=0; i < l.size(); i++) {
				if(CheckWordEndingWithNumber(l.get(i), word) || CheckWordEndingWithAT(l.get(i), word))
				{
					return map.files.get(l.get(i));
				}
			}
		}
		else
		{
			return map.files.get(word);
		}
		
		return null;
	}
	
	/**
	 * Puts a hyphen between characters: "ABC" gives "A-B-C".
	 */
	private static String ChangeWordTagContentInXML(String newWord)
	{
		String retorno = newWord.substring(0, 1);
		
		for(int i=1; i < newWord.length(); i++)
		{
			retorno += "-" + newWord.substring(i, i + 1);
		}
		
		return retorno;
	}
	
	private static LocalFile GetComposedWord(String word, String... nextWords)
	{
		if(nextWords.length > 0)
		{
			StringBuilder strWord;
			
			int length = 3;
			
			// JA verificamos a palavra atual, entao verificar ate as proximas 3 palavras
			if(nextWords.length < 3)
			{
				length = nextWords.length;
			}

			for(int i=length; i > 0; i--) {
				strWord = new StringBuilder(word);
				
				for(int j=0; j < i; j++) {
					strWord.append("-");
					strWord.append(nextWords[j]);
				}
				
				String compoundWord = strWord.toString().toUpperCase();
				
				if(ProDeafLocalizationManager.currentLocalization.getSignMap().files.containsKey(compoundWord))
				{
					// Skips the i consumed words: a match on "BOM-DIA" at index 0 sets iterator to
					// 1, and the loop's own increment then moves on to "a".
					iterator += i;
					return ProDeafLocalizationManager.currentLocalization.getSignMap().files.get(compoundWord);
				}
			}
		}
		
		return null;
	}
	
	private static String[] SplitWords(String str)
	{
		// Hyphens and apostrophes are not delimiters, so "guarda-chuva" stays one word.
		return str.split("[ ,.:;!*(){}\\[\\]<>?\"=]");
	}
	
	private static Boolean CheckWordEndingWithNumber(String signName, String word)
	{
		
		// matches needs the whole name to be one non-digit followed by digits, so "A2" matches
		// word "A" but "CASA2" matches nothing.
		if(signName.matches("\\D\\d+"))
		{
			if(signName.replaceAll("\\d+", "").equals(word))
			{
				return true;
			}
		}
		
		return false;
	}
	
	private static Boolean CheckWordEndingWithAT(String signName, String word)
	{
		if(signName.endsWith("@"))
		{
			// The word's last character is replaced by '@', so "AMIGO" matches sign "AMIG@".
			String replaced = word.substring(0, word.length() - 1) + "@";
			
			if(replaced.equals(signName))
			{
				return true;
			}
		}
		
		return false;
	}
}
