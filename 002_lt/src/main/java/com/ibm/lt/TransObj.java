package com.ibm.lt;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * TransObj provides a translation client interface.
 * The class implements the Translation Interface to utilize
 * specific translation servers with specific run-time options as
 * defined by the source and target content language.
 */
public class TransObj
{
	/**
	 * service is the current LTengine object
	 */
	LTengine service;

	/**
	 * handle is the current translation handle obtained from service
	 */
	Object handle;

	/**
	 * language is the current language pair used by service.
	 */
	String language = "enen";

	/**
	 * ContentType is a place holder for the current content type
	 */
	String ContentType = "html";

	/**
	 * ContentCharSet is a place holder for the current content char set
	 */
	String ContentCharSet = "iso-8859-1";

	/**
	 * host is the current host server
	 */
	String host;

	/**
	 * Ends the open translation handle, if there is one, so a later call begins a new one.
	 */
	public void terminate() throws Exception
	{
		if (handle != null)
			service.jltEndTranslation(handle);
		handle = null;
	}

	/**
	 * setServer sets the host name of the translation services
	 */
	public void setServer(String server)
	{
		host = server;
	}

	/**
	 * setContentType sets the desired content type.
	 */
	public void setContentType(String ct)
	{
		ContentType = new String(ct);
	}

	/**
	 * getContentType gets the current content type.
	 */
	public String getContentType()
	{
		return ContentType;
	}

	/**
	 * setTargetContentLanguage sets the target content language.
	 */
	public void setTargetContentLanguage(String tl)
	{
		// The language field holds two two-letter codes, source then target, so tl needs at least
		// two characters. For example, "enen" with tl "fr-CA" becomes "enfr".
		language = language.substring(0, 2) + tl.substring(0, 2);
	}

	/**
	 * getTargetContentLanguage gets the current target content language.
	 */
	public String getTargetContentLanguage()
	{
		return language.substring(2, 4);
	}

	/**
	 * setContentLanguage sets the source content language.
	 */
	public void setContentLanguage(String sl)
	{
		// Keeps the current target and replaces only the source code, so sl needs at least two
		// characters.
		language = sl.substring(0, 2) + language.substring(2, 4);
	}

	/**
	 * getContentLanguage gets the current source content language.
	 */
	public String getContentLanguage()
	{
		return language.substring(0, 2);
	}

	/**
	 * translateFile implements the JLT Interfaces jltFile
	 * and translates the named inputFile from the current source language to the current target language
	 */
	public boolean translateFile (String inputFile, String outputFile) throws Exception
	{
		if (service == null)
		{
			try
			{
				// Any failure to build the engine is dropped here and reported below as a missing
				// service.
				service = new LTengine(host, language);
			}
			catch(Throwable th)
			{}
		}
		if (service == null)
			throw new Exception( "No service for language" );
		if (handle == null)
			handle = service.jltBeginTranslation("*format=html");
		if (handle == null)
			return false;

		int errno = service.jltFile(handle,inputFile,outputFile);
		// The handle is ended and cleared before errno is checked, so a failed file still releases
		// it and the next call begins a fresh one.
		service.jltEndTranslation(handle);
		handle = null;
		if (errno != 0)
			throw new IOException("errno="+errno);

		return true;
	}

	/**
	 * translateHTMLFile implements the JLT Interfaces jltFile
	 * and translates the named inputFile for the named language pair
	 */
	public boolean translateHTMLFile (String inputFile, String outputFile, String language) throws Exception
	{
		setService(language);
		if (service == null)
			throw new Exception( "No service for language" );
		if (handle == null)
			handle = service.jltBeginTranslation("*format=html");
		if (handle == null)
			return false;

		int errno = service.jltFile(handle,inputFile,outputFile);
		service.jltEndTranslation(handle);
		handle = null;
		if (errno != 0)
			throw new IOException("errno="+errno);

		return true;
	}

	/**
	 * translate takes an input string and does a translation
	 * following the setting specified by the language interface.
	 *
	 * @param  String        s   The input text to be translated
	 *
	 * @return String    The output text of the translation
	 *
	 * @see setServer
	 * @see setContentLanguage
	 * @see setContentType
	 */
	public String translate (String s) throws Exception
	{
		String ret = null;

		if (service == null)
		{
			try
			{
				service = new LTengine(host, language);
			}
			catch(Throwable th)
			{}
		}
		if (service == null)
			throw new Exception( "No service for language" );
		// Unlike the file methods, the string methods keep the handle open across calls until
		// terminate is called. A later change of ContentType therefore has no effect on an open
		// handle.
		if (handle == null)
			handle = service.jltBeginTranslation("*metacontent=0 *format="+ContentType);
		if (handle == null)
			return null;

       ret =  service.jltExtTranslate(handle,s);

		return ret;
	}

	public String translate (String s, String language) throws Exception
	{
		String ret = null;

		setService(language);
		if (service == null)
			throw new Exception( "No service for language" );
		if (handle == null)
			handle = service.jltBeginTranslation("*metacontent=0 *format="+ContentType);
		if (handle == null)
			return null;

       ret =  service.jltExtTranslate(handle,s);

		return ret;
	}

	/**
	 * translateHTML takes an input string and does a translation
	 * for the named language pair.
	 *
	 * @param  String        s   The input HTML text to be translated
	 *
	 * @return String    The output HTML text of the translation
	 *
	 * @see setServer
	 */
	public String translateHTML (String s, String language) throws Exception
	{
		String ret = null;

		setService(language);
		if (service == null)
			throw new Exception( "No service for language" );
		if (handle == null)
			handle = service.jltBeginTranslation("*metacontent=0 *format=html");
		if (handle == null)
			return null;

       ret =  service.jltExtTranslate(handle,s);

		return ret;
	}
	public String translateHTML (String s) throws Exception
	{
		String ret = null;

		if (service == null)
		{
			try
			{
				service = new LTengine(host, language);
			}
			catch(Throwable th)
			{}
		}
		if (service == null)
			throw new Exception( "No service for language" );
		if (handle == null)
			handle = service.jltBeginTranslation("*metacontent=0 *format=html");
		if (handle == null)
			return null;

       ret =  service.jltExtTranslate(handle,s);

		return ret;
	}

	/**
	 * queryLanguagePairs returns an array of Language Pairs provided
	 * by the host server.
	 *
	 * @return String[]  An array containing the list of language pairs available
	 *
	 * @see setServer
	 */
	public  String[] queryLanguagePairs() throws Exception
	{
		int i;

		if (host == null) return null;
		String in = LTserver.Information(host,"services");
		if (in == null) return null;

		// Language pairs are split on whitespace. The method returns null when there is no host,
		// no reply or no tokens.
		StringTokenizer st = new StringTokenizer(in);
		i = st.countTokens();
		if (i < 1) return null;

		String[] out = new String[i];
		for (i = 0; st.hasMoreTokens(); i++)
			out[i] = st.nextToken();

		return out;
	}

	/**
	 * Makes the engine for the named language pair the current service. A handle begun on
	 * another engine is ended first.
	 */
	private void setService(String language) throws Exception
	{
		LTengine engine = GetService(language);
		if (engine != service)
			terminate();
		service = engine;
	}

	/**
	 * Returns null when LTengine.GetService throws, so callers see only a missing service.
	 */
	private LTengine GetService(String language)
	{
		LTengine ret = null;

		try
		{
			ret = LTengine.GetService(host, language);
		}
		catch(Throwable th)
		{}
		return ret;
	}
}
