/*
 * Lays out the shared layer area with BorderLayout: the status view across the north, a holder for
 * the current control view on the west, and a ControlPanel in the centre that keeps content views
 * by desk name. The controller swaps views into these slots as layers are pushed and popped.
 */
package com.ixnovia.plaant.swing;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class LayerManagerView extends JPanel {
	private ContentView contentView;
	private ControlView controlView;
	private StatusView statusView;
	private ControlPanel contentPanel;
	private JPanel controlPanel;


	public LayerManagerView(){
		buildVisualHierarchy();
	}
	protected void buildVisualHierarchy(){
		setLayout(new BorderLayout());
		statusView = new StatusView();
		controlPanel = new JPanel(new BorderLayout());
		add(controlPanel,BorderLayout.WEST);
		contentPanel = new ControlPanel();
		add(statusView,BorderLayout.NORTH);
		add(contentPanel,BorderLayout.CENTER);
	}

	public ContentView  getContentView() { return contentView; }
	public ControlPanel  getControlPanel() { return contentPanel; }
	public void addContentView(String inName,ContentView inView){
		this.contentView = inView;
		contentPanel.addContent(contentView,inName);
		refreshView(inName);
	}
	public ControlView  getControlView() { return controlView; }
	/**
	 * Replaces whatever the west holder showed; revalidate and repaint are needed so Swing lays
	 * out and draws the new child.
	 */
	public void setControlView(String inName, ControlView inView) {
		this.controlView = inView;
		controlPanel.removeAll();
		controlPanel.add(controlView,BorderLayout.CENTER);
		controlPanel.revalidate();
		controlPanel.repaint();
	}

	public StatusView  getStatusView() { return statusView; }
	public void removeStatus(){
		statusView.removeDesk();
	}

	public void refreshView(String inName){
		contentPanel.refreshView(inName);
	}

	public JPanel getPanel(){return this;}

}
