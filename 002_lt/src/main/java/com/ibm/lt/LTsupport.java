package com.ibm.lt;

import java.awt.GraphicsEnvironment;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Messages of the translation server. Levels: 1 information, 2 warning, 3 error, 4 trace.
 * Errors and warnings always appear, information unless verboseValue is 0, trace only when
 * verboseValue is 4 or more. With a display, each line also goes to the console window.
 */
public class LTsupport {

	public static int verboseValue = 1;

	static Properties nls;

	static AutoDefaultListModel data;

	static JList list;

	public static synchronized void nlsproperties() {
		nls = new Properties();
		try (InputStream in = LTsupport.class.getResourceAsStream("LTmessages.properties")) {
			nls.load(in);
		} catch (Exception e) {
			System.out.println("LTmessages.properties not read: " + e);
		}
	}

	public static String getnls(String key) {
		if (nls == null)
			nlsproperties();
		return key + " " + nls.getProperty(key, "");
	}

	public static synchronized void print(int level, String text) {
		if ((level == 1 && verboseValue < 1) || (level >= 4 && verboseValue < 4))
			return;
		System.out.println(text);
		if (data == null && !GraphicsEnvironment.isHeadless())
			console();
		if (data != null)
			data.addElement(text);
	}

	public static void printStackTrace(int level, Throwable t) {
		StringWriter w = new StringWriter();
		t.printStackTrace(new PrintWriter(w));
		print(level, w.toString());
	}

	/**
	 * The console window: F2 adds a monitor line (LTinfo), F5 clears it.
	 */
	private static void console() {
		JFrame frame = new JFrame("LTserver");
		list = new JList();
		JScrollPane pane = new JScrollPane(list);
		data = new AutoDefaultListModel(pane.getVerticalScrollBar());
		list.setModel(data);
		list.addKeyListener(new LTinfo(data));
		frame.getContentPane().add(pane);
		frame.setSize(600, 300);
		frame.setVisible(true);
	}
}
