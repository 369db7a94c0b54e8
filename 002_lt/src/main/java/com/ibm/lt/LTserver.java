/*
 * Runs an RMI server that loads a properties file, binds itself in an RMI registry as LTserver,
 * then builds a table of language-pair codes (a fixed built-in list plus extra Provider entries)
 * and, for each code, creates an LTrmi wrapper, probes it with an empty begin/end translation, and
 * binds the working ones as LT plus the code. The options, language tables, monitor, registry
 * process and current server instance are static, so the static entry points and the instance
 * share them. main parses options, launches an rmiregistry process and calls StartServer, which
 * constructs the server (parsing options again) and calls start. StopServer undoes the bindings.
 */
package com.ibm.lt;

import java.io.FileInputStream;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.server.RMIFailureHandler;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Remote Interface to provide limited scale-able services to simple clients.
 * <p>
 * LTserver is a Remote Method Invocation server that provides services to a number of client applications.
 * The server registers itself with the rmiregistry as &lsquo;//<em>host</em>/LTserver&rsquo;.
 * <p>
 * LTserver can be started from any java application, commandline or internally.
 * <p>
 * The registered interface is an instance of the LTrmi class.
 * Additional providers can be added with a Provider entry in the options properties file.
 * The Service is registered as rmi:///LT<em>&lt;short lang&gt;</em>
 * To add a service for Polish<br>
 * From &lt;unknown&gt; to Polish<br>
 * <blockquote>
 * Provider.xxpo: com.xxx.mt.LTxxpo
 * </blockquote>
 *
 * @see LTrmi
 */
public class LTserver
extends UnicastRemoteObject
implements RMIFailureHandler,LTserverInterface {
    static String copyright="Copyright Example Corporation (C) All Rights Reserved 2000,2001";
    static String author="Alex Sample";
    /**
     * Created or reconfigured by parseOptions with the lease in milliseconds and the limit, handed
     * to every LTrmi, and zeroed by StopServer.
     */
    public static LTmonitor monitor=null;
    /**
     * When null, makename builds names for the default local registry; otherwise it uses the given
     * port on 127.0.0.1.
     */
    static String rmiport=null;

    /**
     * Parallel to langs; an entry stays null when that pair failed its probe or has been unbound.
     */
    LTrmi[] rmiObjects;
    /**
     * Set by the constructor and cleared when start cannot bind; StopServer does nothing while it
     * is null.
     */
    static LTserver lt=null;
    static RMISecurityManager srmi=null;
    String services="";
    private static Properties options=new Properties();
    private static Process rmiregistry;
    /**
     * langs and langsClass are parallel arrays filled by reconcileProviders, so index i gives a
     * pair code and the class that serves it.
     */
    private static String[] langs=null;
    private static String[] langsClass;
	/**
	 * Each code maps to the class com.ibm.lt.LT followed by the code, and these codes always
	 * occupy the first slots of langs.
	 */
	private static String[] basiclangs={"ende","enfr","enes","enit","enkr","enjp","encn","entw","deen","fren","esen","iten","none"};

    /**
     * Returns whatever parts of the Localization Toolkit it has been able to start.
     * @return a space separated list of the available language pair codes.
     *
     */
    public String getServices() {
        return services;
    }
    
    /**
     * Static method to make interrogation of server more straight forward.
     * @param host Host and port of server.
     * @param keyword keyword to be searched.
     * @see #getServices()
     */
    public static String Information(String host,String keyword)
    throws Exception {
        
        LTserverInterface server=(LTserverInterface)Naming.lookup("rmi://"+host+"/LTserver");
        if (keyword.equals("services"))
			return(server.getServices());
        return("unknown keyword");
    }
    
    public boolean failure(Exception ex) {
        LTsupport.print(3,"Socket Failure called by com.ibm.LTserver for WTS");
        // Returning false tells RMI not to retry creating the failed server socket.
        return(false);
    }

    public static void parseOptions(String oname) {
		int i=0;

		// A null name only prints a sample file and returns before any setting or the monitor is
		// applied.
		if (oname==null) {
            System.out.println("WARNING******Options properties file not specified, using defaults.");
			System.out.println("Usage:");
			System.out.println(" java com.ibm.lt.LTserver {properties file}\n");
			System.out.println("#");
			System.out.println("#example properties files");
			System.out.println("#");
			System.out.println("IBMwts.limit:   10");
			System.out.println("IBMwts.verbose: 1");
			System.out.println("IBMwts.rmiport: 1099");
			System.out.println("#");
			System.out.println("#English to German");
			System.out.println("IBMende.path:     c:/mt");
			System.out.println("IBMende.options:  *lexicons=c:/mt/user.udf,c:/mt/company.udf");
			System.out.println("#");
			System.out.println("#English to French");
			System.out.println("IBMenfr.path: *subject=news *lexcons=c:/mt/user.udf,c:/mt/company.udf");
			System.out.println("IBMenfr.path: c:/mt");
			System.out.println("#");
			System.out.println("#French to English");
			System.out.println("IBMfren.options: *subject=news");
			System.out.println("IBMfren.path:    c:/mt");
			System.out.println("#");
			System.out.println("#Add new language");
			System.out.println("#English to Polish");
			System.out.println("Provider.enpo: com.ibm.lt.LTenpo\n");
			return;
		} else {
			FileInputStream f=null;
				try {
					f=new FileInputStream(oname);
					// A load failure is reported and parsing continues, so the defaults below
					// apply; since options is static, a later load adds to or replaces earlier
					// keys rather than clearing them.
					options.load(f);
				} catch (Exception e) {
					System.out.println(LTsupport.getnls("I1002"));
					e.printStackTrace();
				} finally {
					try {
						if (f!=null)
							f.close();
					} catch (Exception e) {}
				}
		}
		// Unparsable numbers are ignored silently, keeping the previous or default value.
		String sp=(String)options.get("IBMwts.verbose");
		if (sp!=null) {
			try {
				LTsupport.verboseValue=Integer.parseInt(sp);
			} catch (Exception e) {}
		}
        sp=(String)options.get("IBMwts.limit");
        i=10;
        if (sp!=null) {
            try {
                i=Integer.parseInt(sp);
            } catch (Exception e) {}
        }
        sp=(String)options.get("IBMwts.rmiport");
		if (sp != null)
			rmiport=sp;
		// A remoteRMI value of exactly "false" overrides any port, sending names to the default
		// registry.
		sp=(String)options.get("IBMwts.remoteRMI");
		if ((sp!=null) && (sp.equals("false"))) {
			rmiport=null;
		}
		LTsupport.print(1,"IBMwts.limit: "+i);
        // Lease is read in seconds and passed in milliseconds, so the default 7 becomes 7000.
        int lease=7;
        sp=(String)options.get("IBMwts.lease");
        if (sp!=null) {
            try {
                lease=Integer.parseInt(sp);
            } catch (Exception e) {}
        }
        // main and the constructor both call this method, so the second call reconfigures the
        // existing monitor instead of creating another.
        if (monitor==null) {
            monitor=new LTmonitor((lease*1000),i);
        } else {
            monitor.setProperties(lease*1000,i);
        }
    }
    
    public LTserver(String optionKey)
    throws RemoteException {
        // Assigned before parsing so the static StopServer can reach this instance.
        lt=this;
        parseOptions(optionKey);
    }
    
    /**
     * Example: with 13 built-in codes and a single Provider.enpo entry, iy ends at 14, giving
     * langs[13]="enpo" and langsClass[13] the entry's class name; a Provider.ende entry is
     * skipped, so ende keeps its built-in class.
     */
    private void reconcileProviders() {
        
        int ix;
		int iy=basiclangs.length;
        Vector vProviders=new Vector();
        Vector clazz=new Vector();
        boolean found;
        String provider;
        //find what providers and classes have been registered
        Enumeration e=options.keys();
        while (e.hasMoreElements()) {
            provider=(String)e.nextElement();
            if (provider.startsWith("Provider.")) {
                // Strips the nine characters of "Provider.".
                provider=provider.substring(9);
                ix=0;
                found=false;
                //Provider entries naming a default language are ignored
                while ((ix<basiclangs.length) && (!found)) {
                    if (provider.equals(basiclangs[ix]))
						found=true;
					else
						ix++;
                }
                // ix reaches the end only when no built-in code matched.
                if (ix==basiclangs.length) {
                    //not part of the primordial lingusticons
                    iy++;
                    vProviders.addElement(provider);
                    clazz.addElement(options.get("Provider."+provider));
                }
            }
        }
        //create a definitive table
        langs=new String[iy];
        langsClass=new String[iy];
        for (ix=0; ix<basiclangs.length; ix++) {
            //entries must match as the instances are created from this table.
			langs[ix]=basiclangs[ix];
			langsClass[ix]="com.ibm.lt.LT"+basiclangs[ix];
        }
        for (ix=0, iy=basiclangs.length; ix<vProviders.size(); ix++,iy++) {
            langs[iy]=(String)vProviders.elementAt(ix);
            langsClass[iy]=(String)clazz.elementAt(ix);
        }
    }
    
    /**
     * Example: path c:/mt with options "*subject=news" gives "*path=c:/mt *subject=news"; with
     * neither key set the result is empty.
     */
    private String getProperties(String inst) {
        String pr="";
        String sh=(String)options.get("IBM"+inst+".path");
        if (sh!=null)
			pr+="*path="+sh+" ";
		sh=(String)options.get("IBM"+inst+".options");
        if (sh!=null)
			pr+=sh;
        return(pr);
    }
	private static String makename(String langname) {
		if(rmiport != null) 
			return(new String("rmi://127.0.0.1:"+rmiport+"/"+langname));
		else
			return(new String("rmi:///"+langname));
	}
    
    public boolean start() {
		int ix;
		String translator;

		services="";
		try {
			// The server binds itself first; a ConnectException here means no registry could be
			// reached.
			Naming.rebind(makename("LTserver"), this);
		} catch (ConnectException e) {
			lt=null;
			LTsupport.print(3,LTsupport.getnls("E3001"));
			return(false);
		} catch (Throwable t) {
			LTsupport.print(3,LTsupport.getnls("E3000"));
			LTsupport.printStackTrace(3,t);
			lt=null;
			return(false);
		}
		
        reconcileProviders();
        int activeCnt=0;
        rmiObjects=new LTrmi[langs.length];
        for (ix=0; ix<langs.length; ix++) {
			translator="LT"+langs[ix];
            try {
                rmiObjects[ix]=null;
                LTrmi rmi=new LTrmi(langsClass[ix],getProperties(langs[ix]),monitor,LTsupport.verboseValue);
                // An empty probe checks that the translator can start; a null session skips only
                // this pair and the loop goes on.
                Object o=rmi.jltBeginTranslation("");
                if (o==null) {
                    LTsupport.print(2,LTsupport.getnls("E3005") + 
                                    " " + translator);
					LTsupport.print(2,LTsupport.getnls("E3005R"));
                } else {
					// The probe session is ended before the wrapper is published.
					rmi.jltEndTranslation(o);
                    Naming.rebind(makename(translator), rmi);
                    rmiObjects[ix]=rmi;
                    activeCnt++;
                    services+=langs[ix]+" ";
                    LTsupport.print(1,LTsupport.getnls("I1000")+" "+
                            makename(translator));
            	}
			} catch (ConnectException e) {
				LTsupport.print(3,LTsupport.getnls("E3001"));
				return(false);
			} catch (ServerException e) {
				LTsupport.print(3,LTsupport.getnls("E3000"));
				LTsupport.printStackTrace(3,e);
				return(false);
			} catch (UnsatisfiedLinkError e) {
				LTsupport.print(2,LTsupport.getnls("W2001")+translator);
				LTsupport.print(2,"");
            } catch (Throwable t) {
                LTsupport.print(2,LTsupport.getnls("W2002")+
                               " "+translator);
                LTsupport.print(2,LTsupport.getnls("W2002R"));
                LTsupport.printStackTrace(2,t);
            }
        }
        // At least one pair must be bound for the start to count as successful.
        if (activeCnt==0) {
            LTsupport.print(3,LTsupport.getnls("E3002"));
            return(false);
        }
		// The security manager is installed once, after the bindings, and only on a successful
		// start.
		if (srmi == null) {
			srmi=new RMISecurityManager();
			System.setSecurityManager(srmi);
		}
        LTsupport.print(1,LTsupport.getnls("I1001"));
        return(true);
    }
    
    /**
     * Order matters: the monitor is run down first, then the LTserver name is unbound, then each
     * active pair is unbound from the registry and told to unbind; a failure on one pair is
     * printed and the loop continues.
     */
    public static synchronized void StopServer() {
		String translator = "non"; 

		if (monitor!=null)
			monitor.setProperties(0,0); //zero lease and limit to run down the monitor
		if (lt==null)
			return;
		try {
			Naming.unbind(makename("LTserver")); //this should stop new connections
		} catch (Throwable t) {}
		if (langs!=null) {
			for (int ix=0; ix<langs.length; ix++) {
				translator="LT"+langs[ix];
				try {
					if (lt.rmiObjects[ix]!=null) {
						Naming.unbind(makename(translator));
						lt.rmiObjects[ix].unbind();
					}
					// The slot is cleared whether or not it held a wrapper.
					lt.rmiObjects[ix]=null;
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
    }
    
    /**
     * The first argument names the properties file, and constructing the server parses it again.
     */
    public static boolean StartServer(String[] args) {
        LTserver lt;
        String s=null;
        if (args.length>0)
            s=args[0];
        try {
		    lt=new LTserver(s); 
		} catch (Exception e) {
			System.err.println("Server not started TRACE below ");
			e.printStackTrace();
			return(false);
		}
		if (!lt.start())
			return(false);
        return(true);
        
    }
    private static void stopRMIregistry() {
		if (rmiregistry != null)
			rmiregistry.destroy();
		rmiregistry = null;
    }
    
    /**
     * Repeats the remoteRMI and port rules of parseOptions so the registry listens where makename
     * will point.
     */
    private static boolean startRMIregistry() {
		String remote = (String)options.get("IBMwts.remoteRMI");
		String rmiport = (String)options.get("IBMwts.rmiport");
		if ((remote != null) && (remote.equals("false")))
			rmiport=null;
        rmiregistry = null;
		try {
			if (rmiport != null)
            	rmiregistry = Runtime.getRuntime().exec("rmiregistry "+rmiport);
			else
				rmiregistry = Runtime.getRuntime().exec("rmiregistry");
			// The two-second pause gives the new registry process time to start before the server
			// tries to bind.
			try {Thread.sleep(2000);} catch (Exception e) {}
			return(true);
		} catch (Exception e) {
			LTsupport.print(3,LTsupport.getnls("E3004"));
			LTsupport.printStackTrace(3,e);
			return(false);
		}
	}
    
    public static void main(String[] args) {
        // Message texts are loaded first because option parsing and start-up report through
        // getnls.
        LTsupport.nlsproperties();
    
  	    if (args.length>0)		
        	parseOptions(args[0]);
	else
		parseOptions(null);

        // Its result is not checked; a missing registry shows up as a bind failure in start.
        startRMIregistry();
        if (StartServer(args)) {
          // The loop keeps the main thread alive while the exported objects serve calls.
          while(true) {
            try{Thread.sleep(10000);} catch (Exception e) {};
          }
        } else {
          // On failure the launched registry process is destroyed before exiting with status 0.
          stopRMIregistry();
          System.exit(0);
        }
    }
}
