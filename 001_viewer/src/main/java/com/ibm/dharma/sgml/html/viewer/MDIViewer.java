/*
 * A multi-window HTML viewer: a Swing frame whose desktop pane holds HTMLInternalFrame child
 * windows, one per opened file, URL or new document. The constructor loads the user-agent table,
 * the encoding list and the DOM implementation list before createMenuBar, because the menu builder
 * enumerates all three. Menu items either act on the selected child frame (reload, close, find,
 * cut, copy, paste) or store an option in a field or in the state of a check box. setup later
 * copies every stored option onto an HTMLParser handed in by its caller. The cut buffer and the
 * search string are shared by all child frames, so nodes cut in one window can be pasted into
 * another.
 */
package com.ibm.dharma.sgml.html.viewer;

import com.ibm.dharma.sgml.ErrorHandler;
import com.ibm.dharma.sgml.SGMLParser;
import com.ibm.dharma.sgml.html.HTMLErrorHandler;
import com.ibm.dharma.sgml.html.HTMLParser;
import com.ibm.dharma.sgml.html.SHDOMImpl;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;

import org.apache.html.dom.HTMLDOMImplementationImpl;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The main window. childFrames records the child frames this class added, in the order they were
 * added, while the desktop pane is what the selected-frame lookups search.
 */
public class MDIViewer extends JFrame {
	/**
	 * Package-private. Every lookup of the selected frame walks desktop.getAllFrames() rather than
	 * childFrames.
	 */
	JDesktopPane desktop;
	/**
	 * Maps each User-Agent menu label to the value that menu puts into the http.agent system
	 * property.
	 */
	private Properties userAgents;
	/**
	 * Stays null until an Encode menu item is chosen; the "none" item puts it back to null.
	 */
	private String defaultEncoding = null;
	/**
	 * Encoding names read from Encode.txt, one per line, in file order; lines starting with '#'
	 * are left out.
	 */
	private Vector encodeList;
	private JCheckBoxMenuItem tableOrForm;
	/**
	 * Check boxes of the Error Log menu. Entry i belongs to errorCodes[i], and getErrorsChecked
	 * reads them back in that order.
	 */
	private JCheckBoxMenuItem[] errorCodeItems;
	/**
	 * Labels of the Error Log menu. This array and errorCodesReported both have 13 entries and
	 * share one index.
	 */
	static String[] errorCodes = {"DOCTYPE missed", "Illegal DOCTYPE", "Illegal Top Element",
		"Illegal Attribute", "Floating End Tag", "Sudden End Tag",
		"Illegal Child", "Unknown Elmeent", "Start Tag Syntax",
		"MISC", "Attribute Value", "Attribute Name", "Tag Name",
	};
	/**
	 * Initial state of each Error Log check box, by the same index as errorCodes. Only index 3,
	 * "Illegal Attribute", starts unchecked.
	 */
	private static boolean[] errorCodesReported = new boolean[] {
		true,     true,  true, false,  true,
		true, true, true,  true,  true,
		true, true, true, 
	};
	/**
	 * Holds one or two entries, as set by initDomImplList. Index 0 is the SHDOMImpl
	 * implementation.
	 */
	private DOMImplementation[] domImpls;
	/**
	 * Stays null until a DOMImplementation menu item is chosen, and setup skips
	 * setDOMImplementation while it is null.
	 */
	private DOMImplementation domImpl;

	//tokenizer options
	private JCheckBoxMenuItem preserveWhiteSpaceMenu;
	/**
	 * The tokenizer check boxes are kept as fields so that setup can read their current state when
	 * it configures a parser.
	 */
	private JCheckBoxMenuItem completeSemiColons;
	private JCheckBoxMenuItem jspOption;
	private JCheckBoxMenuItem extractNum;
	private JCheckBoxMenuItem extractChar;

	/**
	 * Option check boxes that setup and the package-private getters read at parse time.
	 */
	private JCheckBoxMenuItem keepUnknownsMenu;
	private JCheckBoxMenuItem keepCommentsMenu;
	private JCheckBoxMenuItem openWysiwygMenu;
	private JCheckBoxMenuItem separateViewMenu;

	// case values: 0 = upper case, 1 = lower case, 2 = original case
	private int tagCase = 2;
	/**
	 * Starts at original case, the same choice that createCaseMenu preselects in its Attribute
	 * Name group.
	 */
	private int attrCase = 2;
	/**
	 * The Default Tag menu offers only 0 (upper) and 1 (lower), so this field never takes the
	 * value 2.
	 */
	private int defaultTagCase = 0;

	/**
	 * Counts the handlers that were created successfully. It can be smaller than the arrays below
	 * when a listed class fails to load.
	 */
	private int errorHandlerNum;
	/**
	 * These three arrays run in parallel: slot i holds a handler's menu name, its instance, and
	 * whether its check box is on.
	 */
	private String[] handlerName;
	private ErrorHandler[] optionalErrorHandlers;
	private boolean[] useErrorHandler;
	/**
	 * A public identifier chosen in the Enforce DTD menu, or null for none.
	 */
	private String enforcedDTD = null;
	/**
	 * A public identifier chosen in the Default DTD menu. It is null until a choice is made.
	 */
	private String defaultDTD;

	/**
	 * Room for 128 child frames, doubled by addChildFrame when full. childNum counts the used
	 * slots, which are kept packed at the front.
	 */
	private HTMLInternalFrame[] childFrames = new HTMLInternalFrame[128];
	private int childNum = 0;
	/**
	 * The directory each file chooser opens in. It is updated by the choosers themselves and by
	 * openDocument(File).
	 */
	private File curDir = new File(".");
	/**
	 * Set by getFile to whether the XHTML filter was in effect when its dialog closed; saveAs
	 * reads it right after that call.
	 */
	private boolean xhtmlformat;
	/**
	 * Accepts only names ending in ".xhtml". getFile offers it only when saving.
	 */
	private static FileFilter xhtmlFileFilter = new FileFilter() {
		public boolean accept(File f) {
			String name = f.getName();
			return name.endsWith(".xhtml");
		}
		public String getDescription() {
			return "XHTML (*.xhtml)";
		}
	};
	/**
	 * Accepts .html and .htm names plus directories, so the chooser can still move between folders
	 * while this filter is active.
	 */
	private static FileFilter htmlFileFilter = new FileFilter() {
		public boolean accept(File f) {
			String name = f.getName();
			return name.endsWith(".html") || name.endsWith(".htm") || f.isDirectory();
		}
		public String getDescription() {
			return "HTML (*.html, *.htm)";
		}
	};

	/**
	 * The last search text. findNext reuses it and only prompts when it is still null.
	 */
	private String searchStr = null;
	/**
	 * A clipboard shared by all child frames. cut, copy and the Keep Comments option fill it, and
	 * paste reads it without clearing it.
	 */
	private Node[] cutBuffer = null;

	/**
	 * Filled by setup with whatever comparison the parser's HTML error handler had for TABLE
	 * before tableComparison2 is added.
	 */
	HTMLErrorHandler.Comparison tableComparison1;
	/**
	 * A TABLE context that counts as stronger than every end tag except FORM, compared ignoring
	 * case. For example, strongerThan("form") is false and strongerThan("TR") is true. setup adds
	 * it only while "TABLE is not stronger than FORM" is checked.
	 */
	HTMLErrorHandler.Comparison tableComparison2 = new HTMLErrorHandler.Comparison() {
		public String getContextName() {
			return "TABLE";
		}
		public boolean strongerThan(String endTagName) {
			return !endTagName.equalsIgnoreCase("FORM");
		}
	};

	/**
	 * Places the window with a 200-pixel inset. On a 1920x1080 screen it starts at (400, 100) and
	 * is 1520x880. The three init calls must come before createMenuBar, which builds menus from
	 * their results.
	 */
	public MDIViewer () {
		super ("HTML Viewer");
		int inset = 200;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setBounds(inset*2, inset/2, screenSize.width  - inset*2 ,
			screenSize.height - inset);
		// Closing the main window ends the whole JVM, and open child frames go with it without any
		// prompt.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.err.println("exit");
				System.exit(0);
			}
		});

		desktop = new JDesktopPane();
		setContentPane(desktop);
		initUserAgentTable();
		initEncodeList();
		desktop.putClientProperty("JDesktopPane.dragMode", "outline");
		initDomImplList();

		setJMenuBar(createMenuBar());
	}
	/**
	 * Slot 0 is the SHDOMImpl implementation. The second slot comes from the org.apache.html.dom
	 * library. When that class cannot be linked (NoClassDefFoundError) or its getter throws, the
	 * list shrinks to the SHDOMImpl entry alone, so the DOMImplementation menu shows one or two
	 * items.
	 */
	private void initDomImplList() {
		DOMImplementation[] impls = new DOMImplementation[2];
		impls[0] = SHDOMImpl.getDOMImplementation();
		try {
			impls[1] = HTMLDOMImplementationImpl.getHTMLDOMImplementation();
		} catch (NoClassDefFoundError e) {
			// impls[0] was assigned before the try, so it is carried into the new one-element
			// array.
			SHDOMImpl shDomImpl = (SHDOMImpl)impls[0];
			impls = new DOMImplementation[1];
			impls[0] = shDomImpl;
                } catch (Exception e) {
			SHDOMImpl shDomImpl = (SHDOMImpl)impls[0];
			impls = new DOMImplementation[1];
			impls[0] = shDomImpl;
                }
		domImpls = impls;
	}
	/**
	 * Loads User-Agent.prp from this class's package as key=value properties. An IOException is
	 * swallowed, which leaves the table, and so the User-Agent menu, empty.
	 */
	private void initUserAgentTable() {
		userAgents = new Properties();
		try (InputStream is = MDIViewer.class.getResourceAsStream("User-Agent.prp")) {
			userAgents.load(is);
		} catch (IOException e) {
		}
	}
	/**
	 * Returns null when no encoding has been chosen or "none" was picked.
	 */
	String getDefaultEncoding() {
		return defaultEncoding;
	}
	/**
	 * Reads Encode.txt line by line until readLine returns null at end of stream. An IOException
	 * ends the read and keeps the names already added.
	 */
	private void initEncodeList() {
		encodeList  = new Vector();
		try (InputStream is = MDIViewer.class.getResourceAsStream("Encode.txt")) {
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String enc = br.readLine();
			while (enc != null) {
				if (enc.charAt(0) != '#')
					encodeList.addElement(enc);
				enc = br.readLine();
			}
		} catch (IOException e) {
		}
	}
	/**
	 * Builds every menu. Items whose state matters at parse time are stored in fields, and setup
	 * and the getters read those fields later.
	 */
	protected JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu("File");
		menu.setMnemonic('f');
		JMenuItem menuItem = new JMenuItem("New File");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openNewDocument();
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Open File(s)");
		menuItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_O, 
				ActionEvent.CTRL_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getFiles returns null when the dialog is cancelled. Otherwise each selected file
				// opens in a frame of its own.
				File[] files = getFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++)
						openDocument(files[i]);
				}
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Open URL");
		menuItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_U, 
				ActionEvent.CTRL_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getURL returns null on cancel or on malformed text, and openDocument(URL)
				// returns at once for null.
				openDocument(getURL());
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Save As");
		menuItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_W, 
				ActionEvent.CTRL_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAs();
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Reload");
		menuItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_R, 
				ActionEvent.CTRL_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reload, like most File and Edit commands, acts only on the currently selected
				// child frame.
				HTMLInternalFrame activeFrame = getActiveInternalFrame();
				if (activeFrame == null)
					return;

				activeFrame.reload();
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Close");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HTMLInternalFrame activeFrame = getActiveInternalFrame();
				if (activeFrame == null)
					return;

				// The frame is removed from childFrames before it is disposed, so the Windows menu
				// stops listing it.
				childFrameDestroyed(activeFrame);
				activeFrame.dispose();
			}
		});
		menu.add(menuItem);
		menuBar.add(menu);

		menu = new JMenu("Edit");
		menu.setMnemonic('e');

		menuItem = new JMenuItem("Copy");
		menuItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_C, 
				ActionEvent.CTRL_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Copy passes deep = true. Single Node Copy below passes false.
				copy(true);
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Single Node Copy");
		menuItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_C, 
				ActionEvent.CTRL_MASK|ActionEvent.ALT_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copy(false);
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Cut");
		menuItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_X, 
				ActionEvent.CTRL_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cut();
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Paste");
		menuItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_V,
				ActionEvent.CTRL_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				paste();
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Find");
		menuItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_F,
				ActionEvent.CTRL_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findString();
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Find Next");
		menuItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_G,
				ActionEvent.CTRL_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findNext();
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("XPath");
		menuItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_P,
				ActionEvent.CTRL_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findXPath();
			}
		});
		menu.add(menuItem);
		menuBar.add(menu);

		final JMenu viewMenu = new JMenu("Views");
		viewMenu.setMnemonic('v');

		// Toggling this applies the new state to the selected frame at once. openWysiwyg() also
		// exposes the state to child frames.
		openWysiwygMenu = new JCheckBoxMenuItem("Open Wysiwyg", false);
		openWysiwygMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openWysiwyg(openWysiwygMenu.getState());
			}
		});
		viewMenu.add(openWysiwygMenu);
		// The Views menu is rebuilt on each opening. Selecting it appends a separator and one item
		// per tab of the selected frame. Cancelling or deselecting empties it and puts back only
		// Open Wysiwyg, so the tab items do not pile up between openings.
		viewMenu.addMenuListener(new MenuListener() {
			public void menuSelected(final MenuEvent e) {
				HTMLInternalFrame frame = getActiveInternalFrame();
				if (frame == null)
					return;

				viewMenu.addSeparator();
				final JTabbedPane tab = frame.getTabbedPane();
				for (int i = 0; i < tab.getTabCount(); i++) {
					// A final copy of the loop index, so that each listener selects its own tab.
					final int index = i;
					
					JMenuItem viewItem = viewMenu.add(tab.getTitleAt(index));
					viewItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							tab.setSelectedIndex(index);
						}
					});
				}
			}
			public void menuCanceled(MenuEvent e) {
				viewMenu.removeAll();
				viewMenu.add(openWysiwygMenu);
			}
			public void menuDeselected(MenuEvent e) {
				viewMenu.removeAll();
				viewMenu.add(openWysiwygMenu);
			}
		});
		menuBar.add(viewMenu);


		menu = new JMenu("Options");
		menu.setMnemonic('o');

		JMenu tokenizerOptions = new JMenu("Tokenizer Options");
		menu.add(tokenizerOptions);
		// These tokenizer options have no listeners. setup reads their state when it configures a
		// parser.
		preserveWhiteSpaceMenu = new JCheckBoxMenuItem("Preserve whitespace");
		tokenizerOptions.add(preserveWhiteSpaceMenu);
		completeSemiColons = new JCheckBoxMenuItem("Complete semi-colons after entities");
		tokenizerOptions.add(completeSemiColons);
		extractNum = new JCheckBoxMenuItem("Extract numeric character references", true);
		tokenizerOptions.add(extractNum);
		extractChar = new JCheckBoxMenuItem("Extract character entity references", true);
		tokenizerOptions.add(extractChar);
		jspOption = new JCheckBoxMenuItem("Tokenizer '<% ... %>' as ProcessingInstruction");
		tokenizerOptions.add(jspOption);

		keepUnknownsMenu = new JCheckBoxMenuItem("Keep Unknown Elements", false);
		menu.add(keepUnknownsMenu);

		// Unchecking the option strips comments from the selected frame at once and puts the
		// removed nodes into cutBuffer, replacing its contents, so Paste can put them back.
		// Checking it again changes no open document.
		keepCommentsMenu = new JCheckBoxMenuItem("Keep Comments", true);
		keepCommentsMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!keepCommentsMenu.getState()) {
					HTMLInternalFrame frame = getActiveInternalFrame();
					if (frame != null)
						cutBuffer = frame.removeComments();
				}
			}
		});
		menu.add(keepCommentsMenu);

		menuItem = createCaseMenu();
		menu.add(menuItem);

		menuItem = new JMenu("User-Agent");
		ButtonGroup bg = new ButtonGroup();
		// One radio item per key of User-Agent.prp, with none preselected. Choosing one sets the
		// JVM-wide system property http.agent to the mapped value.
		Enumeration e = userAgents.keys();
		while (e.hasMoreElements()) {
			final JRadioButtonMenuItem userAgentItem = new JRadioButtonMenuItem(e.nextElement().toString());
			userAgentItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Properties props = System.getProperties();
					props.put("http.agent", userAgents.get(userAgentItem.getText()));
					System.setProperties(props);
				}
			});
			bg.add(userAgentItem);
			((JMenu)menuItem).add(userAgentItem);
		}
		menu.add(menuItem);

		// One radio item per encodeList entry, plus a "none" item that resets defaultEncoding to
		// null. None is preselected.
		menuItem = new JMenu("Encode");
		bg = new ButtonGroup();
		Enumeration e1 = encodeList.elements();
		while (e1.hasMoreElements()) {
			final String encode = (String)e1.nextElement();
			final JRadioButtonMenuItem encodeItem = new JRadioButtonMenuItem(encode);
			encodeItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					defaultEncoding = encode;
				}
			});
			bg.add(encodeItem);
			((JMenu)menuItem).add(encodeItem);
		}
		((JMenu)menuItem).addSeparator();
		JRadioButtonMenuItem clearItem = new JRadioButtonMenuItem("none");
		clearItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				defaultEncoding = null;
			}
		});
		bg.add(clearItem);
		((JMenu)menuItem).add(clearItem);
		menu.add(menuItem);

		// Enforce DTD stores the chosen public identifier, and setup passes it to
		// parser.enforceDoctype.
		menuItem = new JMenu("Enforce DTD");
		bg = new ButtonGroup();
		// a parser is created before the public entity map is read
		new HTMLParser();
		// A static map from public identifier to file name. Only entries whose file name ends in
		// ".dtd" become menu items, here and in Default DTD.
		Hashtable pubEntityMap = SGMLParser.getPublicEntityMap();
		e1 = pubEntityMap.keys();
		while (e1.hasMoreElements()) {
			String publicId = (String)e1.nextElement();
			String fileName = (String)pubEntityMap.get(publicId);
			if (fileName != null && fileName.endsWith(".dtd")) {
				final JRadioButtonMenuItem enforcedDTDItem = new JRadioButtonMenuItem(publicId);
				enforcedDTDItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						enforcedDTD = enforcedDTDItem.getText();
					}
				});
				bg.add(enforcedDTDItem);
				((JMenu)menuItem).add(enforcedDTDItem);
			}
		}
		((JMenu)menuItem).addSeparator();
		clearItem = new JRadioButtonMenuItem("none");
		clearItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enforcedDTD = null;
			}
		});
		bg.add(clearItem);
		((JMenu)menuItem).add(clearItem);
		menu.add(menuItem);

		// Built from the same map. Its choice goes to parser.setDefaultDTD in setup.
		menuItem = new JMenu("Default DTD");
		bg = new ButtonGroup();
		e1 = pubEntityMap.keys();
		while (e1.hasMoreElements()) {
			String publicId = (String)e1.nextElement();
			String fileName = (String)pubEntityMap.get(publicId);
			if (fileName != null && fileName.endsWith(".dtd")) {
				final JRadioButtonMenuItem defaultDTDItem = new JRadioButtonMenuItem(publicId);
				defaultDTDItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						defaultDTD = defaultDTDItem.getText();
					}
				});
				bg.add(defaultDTDItem);
				((JMenu)menuItem).add(defaultDTDItem);
			}
		}
		((JMenu)menuItem).addSeparator();
		clearItem = new JRadioButtonMenuItem("none");
		clearItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				defaultDTD = null;
			}
		});
		bg.add(clearItem);
		((JMenu)menuItem).add(clearItem);
		menu.add(menuItem);

		// The two plain items are disabled labels. Only the HTMLErrorHandler submenu carries an
		// option, the tableOrForm check box.
		menuItem = new JMenu("Default Error Handlers");
		JMenuItem handlerItem = new JMenuItem("DefaultErrorHandler");
		handlerItem.setEnabled(false);
		((JMenu)menuItem).add(handlerItem);
		handlerItem = new JMenu("HTMLErrorHandler");
		((JMenu)menuItem).add(handlerItem);
		tableOrForm = new JCheckBoxMenuItem("TABLE is not stronger than FORM");
		((JMenu)handlerItem).add(tableOrForm);
		handlerItem = new JMenuItem("FramesetErrorHandler");
		handlerItem.setEnabled(false);
		((JMenu)menuItem).add(handlerItem);
		menu.add(menuItem);

		menuItem = new JMenu("Optional Error Handlers");
		addErrorHandlerItem(menuItem);
		menu.add(menuItem);

		// One check box per errorCodes entry, with its initial state taken from
		// errorCodesReported.
		menuItem = new JMenu("Error Log");
		errorCodeItems = new JCheckBoxMenuItem[errorCodes.length];
		for (int i = 0; i < errorCodes.length; i++) {
			errorCodeItems[i] = new JCheckBoxMenuItem(errorCodes[i], errorCodesReported[i]);
			menuItem.add(errorCodeItems[i]);
		}
		menu.add(menuItem);

		// Items are labelled with the implementation's class name. None is preselected, so domImpl
		// stays null until the user chooses.
		menuItem = new JMenu("DOMImplementation");
		bg = new ButtonGroup();
		for (int i = 0; i < domImpls.length; i++) {
			final int fi = i;
			final JRadioButtonMenuItem domImplItem = new JRadioButtonMenuItem(domImpls[i].getClass().getName());
			domImplItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					domImpl = domImpls[fi];
				}
			});
			bg.add(domImplItem);
			((JMenu)menuItem).add(domImplItem);
		}
		menu.add(menuItem);

		separateViewMenu = new JCheckBoxMenuItem("Separate Wysiwyg View", false);
		menu.add(separateViewMenu);
		menuBar.add(menu);

		final JMenu windowMenu = new JMenu("Windows");
		windowMenu.setMnemonic('w');
		// The Windows menu is rebuilt from childFrames each time it opens, and the selected
		// frame's item is marked. Choosing an item selects that frame; a veto is only printed. The
		// menu is emptied again when it closes.
		windowMenu.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				HTMLInternalFrame[] children = getInternalFrames();
				ButtonGroup windowGroup = new ButtonGroup();
				for (int i = 0; i < children.length; i++) {
					final HTMLInternalFrame childFrame = children[i];
					final JRadioButtonMenuItem windowItem = new JRadioButtonMenuItem(childFrame.getTitle());
					windowMenu.add(windowItem);
					windowGroup.add(windowItem);
					if (childFrame.isSelected())
						windowItem.setSelected(true);
					windowItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							try {
								childFrame.setSelected(true);
							} catch (PropertyVetoException ex) {
								ex.printStackTrace();
							}
						}
					});
				}
			}
			public void menuDeselected(MenuEvent e) {
				windowMenu.removeAll();
			}
			public void menuCanceled(MenuEvent e) {
				windowMenu.removeAll();
			}
		});
		menuBar.add(windowMenu);

		menu = new JMenu("Help");
		menuBar.add(menu);

		menuItem = new JMenuItem("Version");
		menu.add(menuItem);
		menuItem.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			JOptionPane.showMessageDialog(MDIViewer.this,"HTML MDI Viewer Version 1.5");
		}}
		);

		return menuBar;
	}
	/**
	 * Returns a new array that snapshots the Error Log boxes. Element i is on when errorCodes[i]
	 * is checked.
	 */
	boolean[] getErrorsChecked() {
		boolean[] ret = new boolean[errorCodeItems.length];
		for (int i = 0; i < errorCodeItems.length; i++) {
			ret[i] = errorCodeItems[i].getState();
		}
		return ret;
	}
	DOMImplementation getDomImpl() {
		return domImpl;
	}
	boolean preserveWhiteSpace() {
		return preserveWhiteSpaceMenu.getState();
	}
	boolean getCompleteSemiColonsAfterEntities() {
		return completeSemiColons.getState();
	}
	boolean getExtractNum() {
		return extractNum.getState();
	}
	boolean getExtractChar() {
		return extractChar.getState();
	}
	boolean keepUnknownElements() {
		return keepUnknownsMenu.getState();
	}
	boolean keepComments() {
		return keepCommentsMenu.getState();
	}
	boolean openWysiwyg() {
		return openWysiwygMenu.getState();
	}
	boolean separateView() {
		return separateViewMenu.getState();
	}
	/**
	 * Builds three radio groups. Tag and Attribute Name map Upper, Original and Lower to 0, 2 and
	 * 1 and preselect Original. Default Tag maps Upper and Lower to 0 and 1 and preselects Upper.
	 * The preselections match the initial field values, because ButtonGroup.setSelected fires no
	 * action listener.
	 */
	private JMenu createCaseMenu() {
		JMenu ret = new JMenu("Case");

		JMenu caseSpecifier = new JMenu("Tag");
		ButtonGroup bg = new ButtonGroup();
		JRadioButtonMenuItem upper = new JRadioButtonMenuItem("Upper Case");
		upper.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tagCase = 0;
			}});
		bg.add(upper);
		caseSpecifier.add(upper);
		JRadioButtonMenuItem def = new JRadioButtonMenuItem("Original Case");
		def.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tagCase = 2;
			}});
		bg.add(def);
		bg.setSelected(def.getModel(), true);
		caseSpecifier.add(def);
		JRadioButtonMenuItem lower = new JRadioButtonMenuItem("Lower Case");
		lower.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tagCase = 1;
			}});
		bg.add(lower);
		caseSpecifier.add(lower);
		ret.add(caseSpecifier);

		caseSpecifier = new JMenu("Default Tag");
		bg = new ButtonGroup();
		upper = new JRadioButtonMenuItem("Upper Case");
		upper.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				defaultTagCase = 0;
			}});
		bg.add(upper);
		bg.setSelected(upper.getModel(), true);
		caseSpecifier.add(upper);
		lower = new JRadioButtonMenuItem("Lower Case");
		lower.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				defaultTagCase = 1;
			}});
		bg.add(lower);
		caseSpecifier.add(lower);
		ret.add(caseSpecifier);

		caseSpecifier = new JMenu("Attribute Name");
		bg = new ButtonGroup();
		upper = new JRadioButtonMenuItem("Upper Case");
		upper.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				attrCase = 0;
			}});
		bg.add(upper);
		caseSpecifier.add(upper);
		def = new JRadioButtonMenuItem ("Original Case");
		def.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				attrCase = 2;
			}});
		bg.add(def);
		bg.setSelected(def.getModel(), true);
		caseSpecifier.add(def);
		lower = new JRadioButtonMenuItem("Lower Case");
		lower.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				attrCase = 1;
			}});
		bg.add(lower);
		caseSpecifier.add(lower);
		ret.add(caseSpecifier);
		return ret;
	}
	/**
	 * Copies the three case settings onto the parser, using the number coding described at
	 * tagCase.
	 */
	void setupCase(HTMLParser parser) {
                parser.setTagCase(tagCase);
                parser.setDefaultTagCase(defaultTagCase);
                parser.setAttrNameCase(attrCase);
	}
	/**
	 * True only while Default Tag is set to Upper Case (0).
	 */
	boolean defaultTagCaseUpper() {
		return defaultTagCase == 0;
	}
	/**
	 * Reads errorhandlers.txt as pairs of menu name and class name, and creates each class with
	 * its no-argument constructor. A class that is missing or cannot be created is printed and
	 * skipped, so errorHandlerNum can end below the array size. Then one unchecked box is added
	 * per loaded handler.
	 */
	private void addErrorHandlerItem(JMenuItem menuItem) {
		Properties prop = new Properties();
		try {
			InputStream is =
				MDIViewer.class.getResourceAsStream("errorhandlers.txt");
			prop.load(is);
		} catch (IOException e) {
		}
		int size = prop.size();
		handlerName = new String[size];
		optionalErrorHandlers = new ErrorHandler[size];
		useErrorHandler = new boolean[size];
		errorHandlerNum = 0;
		Enumeration en = prop.keys();
		while (en.hasMoreElements()) {
			try {
				String name = (String)en.nextElement();
				String className = (String)prop.get(name);
				Class handlerClass = Class.forName(className);
				ErrorHandler handler = (ErrorHandler)handlerClass.newInstance();
				// Name and instance go into the same slot, and the counter moves on only after
				// both are stored, which keeps the arrays packed and paired.
				handlerName[errorHandlerNum] = name;
				optionalErrorHandlers[errorHandlerNum++] = handler;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
			       e.printStackTrace();
			}
		}
		for (int i = 0; i < errorHandlerNum; i++) {
			final int index = i;
			final JCheckBoxMenuItem handlerItem = new JCheckBoxMenuItem(handlerName[i]);
			handlerItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The flag starts false, like the unchecked box, and each click flips both of
					// them.
					useErrorHandler[index] = !useErrorHandler[index];
				}
			});
			((JMenu)menuItem).add(handlerItem);
		}
	}
	/**
	 * Loops over the full array, but slots past errorHandlerNum have no menu item, so they stay
	 * false and are never added.
	 */
	void addErrorHandlerTo(HTMLParser parser) {
		for (int i = 0; i < useErrorHandler.length; i++)
			if (useErrorHandler[i])
				parser.addErrorHandler(optionalErrorHandlers[i]);
	}
	String getEnforcedDTD() {
		return enforcedDTD;
	}
	String getDefaultDTD() {
		return defaultDTD;
	}
	/**
	 * "-nw" as the first argument skips setting the Windows look and feel; otherwise a failure to
	 * set it is printed and the default stays. Each remaining argument is tried as a URL first. A
	 * plain path such as docs/a.html has no protocol, so new URL throws and the argument is opened
	 * as a file if it exists.
	 */
	public static void main (String[] args) {
		MDIViewer frame;
		int i = 0;
		if (args.length != 0 && args[0].equals("-nw")) {
			i++;
		} else {
			String lookAndFeel = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
			try {
				UIManager.setLookAndFeel(lookAndFeel);
			} catch (Exception e) {
				System.err.println("Unknown look and feel [" + lookAndFeel + "]");
				e.printStackTrace();
			}
		}
		frame = new MDIViewer();
		frame.setVisible(true);
		for (;i < args.length;i++) {
			try {
				frame.openDocument(new URL(args[i]));
			} catch (MalformedURLException e) {
				File file = new File(args[i]);
				if (file.exists())
					frame.openDocument(file);
				else
					System.err.println(file + " doesn't exist.");
			}
		}
	}
	/**
	 * The frame is created, added to the desktop and selected before its content is loaded into
	 * it.
	 */
	public HTMLInternalFrame openNewDocument() {
		HTMLInternalFrame ret = createChildFrame();
		addChildFrame(ret);
		ret.openNewDocument();
		return ret;
	}
	public HTMLInternalFrame openDocument(URL url) {
		if (url == null)
			return null;

		final HTMLInternalFrame ret = createChildFrame();
		addChildFrame(ret);
		ret.openDocument(url);
		return ret;
	}
	/**
	 * The file's folder becomes the starting folder of the next chooser. A bare name such as
	 * "a.html" has no parent, so "." is used.
	 */
	public HTMLInternalFrame openDocument(File file) {
		String parent = file.getParent();
		curDir = new File(parent == null ? "." : parent);
		final HTMLInternalFrame ret = createChildFrame();
		addChildFrame(ret);
		ret.openDocument(file);
		return ret;
	}
	/**
	 * The modal dialog blocks in show until Enter, OK or closing the window disposes it. Its text
	 * is then parsed, and empty or malformed text prints a trace and returns null.
	 */
	public URL getURL() {
		final JDialog dialog = new JDialog(this, "URL to parse", true);
		dialog.setSize(600, 60);
		dialog.getContentPane().setLayout(new FlowLayout());
		final TextField urlField = new TextField(40);
		urlField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		dialog.getContentPane().add(urlField);
		final JButton ok = new JButton("OK");
		dialog.getContentPane().add(ok);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		dialog.show();
		try {
			return new URL(urlField.getText());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * getFile(true) also sets xhtmlformat. Only the selected frame is saved, and nothing happens
	 * if no frame is selected. For XHTML output, warnings go to stderr unless tag case, default
	 * tag case and attribute case are all lower (1), but the file is saved anyway.
	 */
	public void saveAs() {
		File file = getFile(true);
		if (file == null)
			return;

		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			HTMLInternalFrame frame = (HTMLInternalFrame)frames[i];
			if (frame.isSelected()) {
				if (xhtmlformat) {
					if (tagCase != 1 ||
						defaultTagCase != 1)
						System.err.println("Warning: tag case is not lower");
					if (attrCase != 1)
						System.err.println("Warning: attribute name's case is not lower");
				}
				frame.saveAs(file, xhtmlformat);
				return;
			}
		}
	}
	/**
	 * A frame that is not in the list is ignored. For example, with childNum 3 and [A, B, C],
	 * removing B leaves [A, C, null] and childNum 2.
	 */
	void childFrameDestroyed(HTMLInternalFrame child) {
		for (int i = 0; i < childNum; i++) {
			if (childFrames[i] == child) {
				// Each later entry is shifted down one slot so the used slots stay packed at the
				// front; the last used slot is cleared.
				for (; i < childNum; i++)
					childFrames[i] = i + 1 < childNum ? childFrames[i+1] : null;
				childNum--;
				return;
			}
		}
	}
	public HTMLInternalFrame createChildFrame() {
		return new HTMLInternalFrame(this);
	}
	/**
	 * Adds the frame to the desktop, shows it and selects it, ignoring a veto, then records it in
	 * childFrames.
	 */
	public void addChildFrame(HTMLInternalFrame activeFrame) {
		desktop.add(activeFrame);
		activeFrame.setVisible(true);
		try {
			activeFrame.setSelected(true);
		} catch (PropertyVetoException e) {
		}
		// The array doubles when every slot is in use, so 128 slots grow to 256.
		if (childNum == childFrames.length)
			childFrames = Arrays.copyOf(childFrames, childNum * 2);
		childFrames[childNum++] = activeFrame;
	}
	public File getFile() {
		return getFile(false);
	}
	/**
	 * The HTML filter is preselected, and the XHTML one is offered only when acceptXhtml is true.
	 * xhtmlformat and curDir are updated even when the dialog is cancelled, in which case null is
	 * returned.
	 */
	public File getFile(boolean acceptXhtml) {
		JFileChooser fileChooser = new JFileChooser(curDir);
		if (acceptXhtml)
			fileChooser.addChoosableFileFilter(xhtmlFileFilter);
		fileChooser.setFileFilter(htmlFileFilter);
		int returnVal = fileChooser.showOpenDialog(this);
		xhtmlformat = fileChooser.getFileFilter() == xhtmlFileFilter;

		curDir = fileChooser.getCurrentDirectory();
		if (returnVal == JFileChooser.APPROVE_OPTION)
			return fileChooser.getSelectedFile();

		return null;
	}
	/**
	 * Multi-selection version of getFile. It returns null on cancel, and it also records the
	 * folder the user ended in.
	 */
	public File[] getFiles() {
		JFileChooser fileChooser = new JFileChooser(curDir);
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setFileFilter(htmlFileFilter);
		int returnVal = fileChooser.showOpenDialog(this);
		curDir = fileChooser.getCurrentDirectory();
		if (returnVal == JFileChooser.APPROVE_OPTION)
			return fileChooser.getSelectedFiles();

		return null;
	}
	/**
	 * Prompts for text, stores it for findNext, and asks each selected desktop frame to focus on
	 * it.
	 */
	public void findString() {
		searchStr = getString("Search");
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			HTMLInternalFrame frame = (HTMLInternalFrame)frames[i];
			if (frame.isSelected())
				frame.focus(searchStr);
		}
	}
	/**
	 * The first call prompts through findString. After that, the stored text is reused without a
	 * new prompt.
	 */
	public void findNext() {
		if (searchStr == null) {
			findString();
		} else {
			JInternalFrame[] frames = desktop.getAllFrames();
			for (int i = 0; i < frames.length; i++) {
				HTMLInternalFrame frame = (HTMLInternalFrame)frames[i];
				if (frame.isSelected())
					frame.focus(searchStr);
			}
		}
	}
	/**
	 * Delegates to the first selected frame, or returns null when no frame is selected.
	 */
	public NodeList findXPath() {
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			HTMLInternalFrame frame = (HTMLInternalFrame)frames[i];
			if (frame.isSelected())
				return frame.findXPath();
		}
		return null;
	}
	/**
	 * Returns the field's text however the modal dialog is closed, including by the window's close
	 * button.
	 */
	String getString(String title) {
		final JDialog dialog = new JDialog(this, title, true);
		dialog.setSize(600, 60);
		dialog.getContentPane().setLayout(new FlowLayout());
		final TextField textField = new TextField(40);
		textField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		dialog.getContentPane().add(textField);
		final JButton ok = new JButton("OK");
		dialog.getContentPane().add(ok);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		dialog.show();
		return textField.getText();
	}
	/**
	 * The buffer is replaced only by a non-empty result, so a cut that removes nothing keeps the
	 * previous contents.
	 */
	public void cut() {
		HTMLInternalFrame frame = getActiveInternalFrame();
		if (frame == null)
			return;

		Node[] cutNodes = frame.cut();
		if (cutNodes != null && cutNodes.length > 0)
			cutBuffer = cutNodes;
	}
	/**
	 * Like cut, but the deep flag chooses between the Copy and Single Node Copy menu commands.
	 */
	public void copy(boolean deep) {
		HTMLInternalFrame frame = getActiveInternalFrame();
		if (frame == null)
			return;

		Node[] copiedNodes = frame.copy(deep);
		if (copiedNodes != null && copiedNodes.length > 0)
			cutBuffer = copiedNodes;
	}
	/**
	 * Does nothing when the buffer is empty or no frame is selected. The buffer is kept, so the
	 * same Node array can be pasted again.
	 */
	public void paste() {
		if (cutBuffer == null)
			return;

		HTMLInternalFrame frame = getActiveInternalFrame();
		if (frame == null)
			return;

		frame.paste(cutBuffer);
	}
	public void openWysiwyg(boolean open) {
		HTMLInternalFrame frame = getActiveInternalFrame();
		if (frame != null)
			frame.openWysiwyg(open);
	}
	/**
	 * Returns the first frame that the desktop reports as selected, or null if none is.
	 */
	public HTMLInternalFrame getActiveInternalFrame() {
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			HTMLInternalFrame frame = (HTMLInternalFrame)frames[i];
			if (frame.isSelected())
				return frame;
		}
		return null;
	}
	/**
	 * Returns a copy of only the used slots, so callers cannot disturb childFrames or see its
	 * trailing nulls.
	 */
	public HTMLInternalFrame[] getInternalFrames() {
		HTMLInternalFrame[] ret = new HTMLInternalFrame[childNum];
		System.arraycopy(childFrames, 0, ret, 0 , childNum);
		return ret;
	}
	/**
	 * Optional settings (enforced DTD, default DTD, DOM implementation) are applied only when set.
	 * Optional error handlers come next, then the case and tokenizer options. The handlers passed
	 * in are added after the optional ones, and the TABLE comparison is added last when its option
	 * is checked.
	 */
	public void setup(HTMLParser parser, ErrorHandler[] errorHandlers) {
		if (enforcedDTD != null)
			parser.enforceDoctype(enforcedDTD);
		if (getDefaultDTD() != null)
			parser.setDefaultDTD(getDefaultDTD());
		if (getDomImpl() != null)
			parser.setDOMImplementation(getDomImpl());
		addErrorHandlerTo(parser);
		setupCase(parser);
		parser.jsp(jspOption.getState());
		parser.setPreserveWhitespace(
			preserveWhiteSpace());
		parser.setCompleteSemiColonsAfterEntities(
			getCompleteSemiColonsAfterEntities());
		parser.extractNumEntity(
			getExtractNum());
		parser.extractCharEntity(
			getExtractChar());
		parser.keepUnknownElements(
			keepUnknownElements());
		parser.setKeepComment(keepComments());
		if (errorHandlers != null) {
			// The passed handlers are added from last to first, so [A, B] adds B and then A.
			for (int i = errorHandlers.length - 1; i >= 0; i--) {
				parser.addErrorHandler(errorHandlers[i]);
			}
		}
		if (tableOrForm.getState()) {
			HTMLErrorHandler htmlErrorHandler = parser.getHTMLErrorHandler();
			// The TABLE comparison already present is kept in tableComparison1 before
			// tableComparison2 is added.
			tableComparison1 = htmlErrorHandler.getComparison("TABLE");
			htmlErrorHandler.addComparison(tableComparison2);
		}
	}
}
