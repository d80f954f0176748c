/*
 * Swing window that takes a client ID and a comment and, when Run is pressed, starts three
 * background threads around a shared SpeedTestExecutor. One thread initializes the executor's
 * connection and raises the inited flag. A second counts down to the next clock multiple of
 * waitInterval seconds and then raises the semaphore flag. A third waits for both flags, then runs
 * count timed rounds of login, add, query, update and delete. It writes the results and ends the
 * process. The two flags are shared through synchronized accessors, and the frame constructor must
 * run first because it creates the executor and sets the run parameters.
 */
package com.ixnovia.plaant.clienttest;

import com.ixnovia.plaant.businessFunctions.RecordsIterator;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.util.Log;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

/**
 * Small demo for measuring system speed
 */
public class SpeedTest {

	/**
	 * Filter value matched against the executor's ID field when the connection is initialized;
	 * DEFAULT_ID is the value used for the one read round.
	 */
	public static final String INIT_ID = "init";
	public static final String DEFAULT_ID = "default";
	
	private SpeedTestExecutor executor;
	
	private JButton buttonRun;
	private JTextField clientID;
	/**
	 * Holds the prefilled field text so that checkClientID can reject a run where the user left it
	 * unchanged.
	 */
	private String defaultClientID;
	private JTextArea editor;
	/**
	 * Tag written into every row this run adds, so that getIterator(uuid) selects those rows for
	 * update and delete.
	 */
	private String uuid;
	/**
	 * Number of test rounds, read from the system property speedtest.count; defaults to 10.
	 */
	private int count;
	private SpeedTestFrame frame;
	private JLabel timer;
	/**
	 * Countdown period in seconds, read from the system property speedtest.interval; defaults to
	 * 600.
	 */
	private long waitInterval;
	
	//---------------------------------------------------------------------------
	// UI
	//---------------------------------------------------------------------------
	
	private class SpeedTestFrame extends JFrame {
		/**
		 * Being an inner class, the frame also sets the outer fields (executor, uuid, count,
		 * waitInterval) that doRun and the worker threads read later.
		 */
		public SpeedTestFrame() throws HeadlessException{
			super(SpeedTestMessages.getString("PlaantSpeedTest")); //$NON-NLS-1$
			setSize(450, 250);
			setLocationRelativeTo(null);
			
			// creating ui
			Container panel = getContentPane();
			panel.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			
			editor = new JTextArea();
			editor.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			
			// The assignment stores the default text for checkClientID; selectAll lets the first
			// keystroke replace it.
			clientID = new JTextField(defaultClientID = SpeedTestMessages.getString("DefaultID")); //$NON-NLS-1$
			clientID.selectAll();
			
			buttonRun = new JButton(SpeedTestMessages.getString("Run")); //$NON-NLS-1$
			buttonRun.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doRun();
				}
			});
			
			timer = new JLabel(""); //$NON-NLS-1$
			
			// Grid of three rows: the ID label and field, the comment label and area, and the
			// timer label and Run button.
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.insets = new Insets(2, 2, 2, 2);
			gbc.anchor = GridBagConstraints.NORTH;
			panel.add(new JLabel(SpeedTestMessages.getString("ClientID")), gbc); //$NON-NLS-1$
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(clientID, gbc);
			
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(new JLabel(SpeedTestMessages.getString("Comment")), gbc); //$NON-NLS-1$
			gbc.gridx = 1;
			gbc.gridy = 1;
			// Only the comment area gets weight 1, so it alone absorbs extra window space; the
			// weights are reset to 0 below for the last row.
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			panel.add(editor, gbc);
			
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(timer, gbc);
			gbc.gridx = 1;
			gbc.gridy = 2;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(buttonRun, gbc);
			
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// Exiting the JVM also stops any worker threads still running.
					System.exit(0);
				}
			});

			// initializing members
			executor = new SpeedTestExecutor();
			uuid = generateUUID();
			
			// Integer.getInteger reads JVM system properties (-D options), not the startup
			// properties file loaded in main.
			count = Integer.getInteger("speedtest.count", 10).intValue(); //$NON-NLS-1$
			
			waitInterval = Integer.getInteger("speedtest.interval", 60 * 10).intValue(); //$NON-NLS-1$
		}
	};
	
	/** Creates new speed test */
	public SpeedTest() {		
		frame = new SpeedTestFrame();
		frame.show();
	}
	
	/**
	 * Joins the millisecond clock and a signed random long as decimal text; for example 123 and
	 * -45 give "123-45".
	 */
	private String generateUUID() {
		long currentTimeMillis = System.currentTimeMillis();
		long randomNumber = new Random().nextLong();
		return "" + currentTimeMillis + "" + randomNumber; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Fails for blank or whitespace-only text and for text identical to the default; the default
	 * comparison uses the untrimmed text.
	 */
	private boolean checkClientID() {
		if (clientID.getText() == null) return false;
		if (clientID.getText().trim().equals("")) return false; //$NON-NLS-1$
		return !clientID.getText().equals(defaultClientID);
	}
	
	/**
	 * Raised by the timer thread when the countdown ends; the test thread polls it, and the
	 * synchronized accessors make the change visible across threads.
	 */
	private boolean semaphore = false;
	private synchronized void setSemaphore(boolean ok) { 
		this.semaphore = ok;
	}
	private synchronized boolean isSemaphore() {
		return this.semaphore;
	}
	/**
	 * Raised only after executor.init returns normally; the test thread will not start rounds
	 * before that.
	 */
	private boolean inited = false;
	private synchronized void setInited(boolean ok) { 
		this.inited = ok;
	}
	private synchronized boolean isInited() {
		return this.inited;
	}
	
	/**
	 * Index of the round that also reads the DEFAULT_ID rows, in 0..count-1; nextInt throws
	 * IllegalArgumentException if count is zero or negative.
	 */
	private int random;

	private Random randomGenerator;
	
	/**
	 * Runs on the event thread and returns at once after starting the threads; inputs stay
	 * disabled because the process exits when the test ends.
	 */
	private void doRun() {
		if (!checkClientID()) {
			JOptionPane.showMessageDialog(frame, SpeedTestMessages.getString("InvalidClientID"), //$NON-NLS-1$
					SpeedTestMessages.getString("ErrorTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			setSemaphore( false );
			return;
		}
		this.randomGenerator = new Random();
		this.random = this.randomGenerator.nextInt(this.count);
		buttonRun.setEnabled(false);
		clientID.setEnabled(false);
		editor.setEnabled(false);

		// Started before the timer, so the connection setup overlaps the countdown instead of
		// delaying the rounds.
		initConnection();

		startTimer();
		executeTest();
	}
	
	private void initConnection(){
		this.setInited( false );
		new Thread( new Runnable(){
			public void run() {
				try {
					executor.init(INIT_ID);
				} catch (Throwable e) {
					// On any init failure the error is shown and the process exits, so
					// setInited(true) is reached only on success.
					displayException(e);
					System.exit(0);
				}
				setInited(true);
			} 
		}).start();

	}

	/**
	 * The outer catch covers only creating and starting the thread; failures inside the rounds are
	 * handled by the inner catch.
	 */
	private void executeTest() {
		try{

			new Thread( new Runnable() {
					public void run() {
						// Repaints every 500 ms while waiting, so the countdown label stays
						// current.
						while (!isSemaphore() ) {
							frame.repaint();
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								Log.err(e);
							}
						}

						try{

							Dialogs.showProgressBar(frame, SpeedTestMessages.getString("WaitPlease")); //$NON-NLS-1$
							Dialogs.setProgressBarMinimum(0);
							// Each round advances the bar through eight steps, 8*i to 8*i+7; with
							// count 10 the maximum is 80 and round 3 ends at 31.
							Dialogs.setProgressBarMaximum(8 * count);
							Dialogs.setProgressBarValue(0);

							// Checked after the bar is shown, so a slow init shows as a waiting
							// bar rather than a frozen window.
							while( !isInited() ){
								Thread.sleep(100);
							}

							int i;
							RecordsIterator it = null;
							for (i = 0; i < count; i++) {
								// Each round creates a fresh context, so every round's timings
								// include one login.
								executor.login(1);
								Dialogs.setProgressBarValue(8 * i + 0);
								if (i == random) {
									it = executor.getIterator(DEFAULT_ID);
									Dialogs.setProgressBarValue(8 * i + 1);
									
									executor.readRows(it);
									Dialogs.setProgressBarValue(8 * i + 2);
								}
								
								executor.addRows(1, uuid, "created"); //$NON-NLS-1$
								Dialogs.setProgressBarValue(8 * i + 3);
								// A new query is needed because updateRows below drains the
								// iterator, and deleteRows needs its own.
								it = executor.getIterator(uuid);
								Dialogs.setProgressBarValue(8 * i + 4);
								
								executor.updateRows(it, uuid, "updated"); //$NON-NLS-1$
								Dialogs.setProgressBarValue(8 * i + 5);
								it = executor.getIterator(uuid);
								Dialogs.setProgressBarValue(8 * i + 6);
								
								executor.deleteRows(it);
								Dialogs.setProgressBarValue(8 * i + 7);

								// Pause of 0 to 99 ms between rounds.
								Thread.sleep(randomGenerator.nextInt(100));
							}
							executor.writeResults(clientID.getText(), editor.getText());
							Dialogs.setProgressBarValue(8 * count);
							Dialogs.hideProgressBar();
							JOptionPane.showMessageDialog(frame, SpeedTestMessages.getString("OKMessage"), //$NON-NLS-1$
									SpeedTestMessages.getString("OKTitle"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
						} catch (Throwable ex) {
							Dialogs.hideProgressBar();
							displayException(ex);
						}
						// Reached after both success and failure, so one Run ends the process.
						System.exit(0);
					}
				} ).start();
		} catch (Exception e) {
			Log.err(e);
			System.exit(0);
		}
	} 
	
	/**
	 * Each second, shows the time left until the clock in epoch seconds reaches the next multiple
	 * of waitInterval. With waitInterval 600 and time % 600 = 475, the remainder is 125, shown as
	 * "2:05". Because the target is a clock boundary rather than an offset from the click, runs
	 * started at different moments are released at the same boundary. A waitInterval of 0 makes
	 * the modulo throw ArithmeticException.
	 */
	private void startTimer(){
		
		new Thread( new Runnable() {

			public void run() {

				boolean start=false;
				long startTime = (long)(System.currentTimeMillis()/1000);
				
				while( !start ){

					long time = (long)(System.currentTimeMillis()/1000);
					long reminder = waitInterval - (time % waitInterval);
					long minutes = (reminder - (reminder % 60))/60;
					long seconds = (reminder % 60);
					
					timer.setText(Long.toString(minutes) + ":" + (seconds<10?"0":"")+Long.toString(seconds));
					frame.invalidate();
					frame.repaint();
					
					// Stops after a full interval has passed, one second or less before a
					// boundary, or just past one; at an exact boundary the remainder equals
					// waitInterval, for example 600 > 598.
					if( time-startTime>=waitInterval || reminder <=1 || reminder>waitInterval-2 )
						start = true;
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.err(e);
					}
				}
				timer.setText("");
				frame.invalidate();
				frame.repaint();
				
				// Releases the waiting test thread.
				setSemaphore( true );
			}
		}).start();
	}

	//---------------------------------------------------------------------------
	// Running
	//---------------------------------------------------------------------------
	
	public static Properties startupProps; 
	
	/**
	 * An optional first argument names a properties file, which is loaded into startupProps for
	 * the executor's init. If the file cannot be opened, load receives null and throws, the error
	 * is printed, and startupProps stays empty; with no arguments it stays null. The window is
	 * built on the event thread.
	 */
	public static void main(String[] args) {
		if( args.length > 0 ){
			startupProps = new Properties();
			File fil = new File(args[0]);
			FileInputStream fis=null;
			try{
				fis = new FileInputStream( fil ); 
			}catch( Exception ex ){
				ex.printStackTrace();
			}
			try{
				startupProps.load(fis);
			}catch( Exception ex ){
				ex.printStackTrace();
			}finally{
				if( fis != null ) try{ fis.close(); }catch( Exception ex ){ ex.printStackTrace(); }
			}
		}
		
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new SpeedTest();
			}
		});
    }
	
	/**
	 * Shows the exception text followed by one stack frame per line; causes are not included.
	 */
	private void displayException(Throwable ex) {
		StackTraceElement[] st = ex.getStackTrace();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < st.length; i++) {
			sb.append(st[i].toString()).append("\n"); //$NON-NLS-1$
		}
		JOptionPane.showMessageDialog(frame, ex.toString() + "\n" + sb, //$NON-NLS-1$
				 SpeedTestMessages.getString("ErrorTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
	}
}
