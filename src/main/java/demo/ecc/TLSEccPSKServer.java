/*
 * Runs a TLS server that enables only the ECDHE_PSK cipher suite, keyed by the pre-shared key from
 * the demo keystore. main0 installs the ECC provider and fills an SSLServerContext in order: PSK
 * credential, cipher suite list, then the extensions from TLSEccServer. start then binds the port
 * and hands each accepted socket to its own TLSEccPSKServerThread.
 */
package demo.ecc;

import demo.DemoUtil;

import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.PSKCredential;
import iaik.security.ssl.PreSharedKey;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLServerSocket;
import iaik.security.ssl.SSLSocket;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;

import javax.crypto.SecretKey;

public class TLSEccPSKServer
{
  /**
   * Fixed listening port for the demo.
   */
  static int port = 4443;

  SSLServerContext serverContext;

  /**
   * Instantiate a new server with the specified <CODE>SSLServerContext</CODE>.
   * @param serverContext the SSLServerContext.
   */
  public TLSEccPSKServer(SSLServerContext serverContext)
  {
    this.serverContext = serverContext;
  }

  public void start()
  {
    SSLServerSocket serverSocket;
    try
    {
      serverSocket = new SSLServerSocket(port, serverContext);
    }
    catch (IOException e)
    {
      System.err.println("Error binding to port " + port + ":");
      e.printStackTrace();
      return;
    }
    System.out.println("Listening for HTTPS connections on port " + port + "...");
    // Accepts forever. An I/O error on one connection is printed and the loop continues.
    while (true)
    {
      try
      {
        SSLSocket socket = (SSLSocket) serverSocket.accept();
        TLSEccPSKServerThread thread = new TLSEccPSKServerThread(socket);
        thread.start();
      }
      catch (IOException e)
      {
        e.printStackTrace(System.out);
      }
    }
  }

  public static void main0(String[] args) throws Exception
  {
    DemoUtil.initDemos();
    ECCDemoUtil.installIaikEccProvider();

    SSLServerContext serverContext = new SSLServerContext();
    setPSKCredential(serverContext);

    CipherSuiteList suites = new CipherSuiteList();
    suites.add(CipherSuite.CS_ECDHE_PSK);
    serverContext.setEnabledCipherSuiteList(suites);
    
    // update cipher suites:
    serverContext.updateCipherSuites();
    
    TLSEccServer.setExtensions(serverContext);
    
    System.out.println("ServerContext:\n" + serverContext);

    TLSEccPSKServer sslServer = new TLSEccPSKServer(serverContext);
    sslServer.start();
  }

  /**
   * Finds the keystore through ECCDemoUtil, which generates it when it is absent. The server then
   * reads the "localhost" entry written by SetupEccKeyStore. Its encoded bytes become the
   * PreSharedKey, and the alias serves as the identity.
   */
  static KeyStore setPSKCredential(SSLContext context) throws Exception
  {
    if (context == null)
      context = new SSLServerContext();

    File ksFile = ECCDemoUtil.getEccKeyStoreFile(ECCDemoUtil.KS_DEFAULT_DIR, ECCDemoUtil.KS_FILENAME);

    FileInputStream fis = null;
    KeyStore keyStore = null;
    boolean exit = false;
    try
    {
      fis = new FileInputStream(ksFile);
      keyStore = KeyStore.getInstance(DemoUtil.KEYSTORE_TYPE);
      keyStore.load(fis, ECCDemoUtil.KS_PASSWORD);
    }
    catch (Exception ex)
    {
      System.out.println("Unable to load KeyStore!");
      ex.printStackTrace();
      exit = true;
      DemoUtil.waitKey();
    }
    finally
    {
      if (fis != null)
      {
        try
        {
          fis.close();
        }
        catch (Exception e)
        {
        }
      }
    }
    // The exit happens only after the finally block, so the input stream is closed first. A load
    // failure also waits for a key press before exiting.
    if (exit)
      System.exit(1);

    String alias = "localhost";
    SecretKey psk = (SecretKey) keyStore.getKey(alias, ECCDemoUtil.KS_PASSWORD);
    PSKCredential pskCredential = new PSKCredential(alias, new PreSharedKey(psk.getEncoded()));

    context.setPSKCredential(pskCredential);

    return keyStore;
  }

  /**
   * @param args no args required.
   */
  public static void main(String[] args)
  {
    try
    {
      main0(args);
    }
    catch (Throwable e)
    {
      System.err.println("An error occured:");
      e.printStackTrace(System.err);
    }
  }
}
