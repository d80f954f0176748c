/*
 * Replaces the combo box's list drop-down with a month calendar: updateUI installs a
 * BasicComboBoxUI whose createPopup yields CalendarPopup, and setSelectedItem hands any value
 * straight to the model. Pressing the combo box toggles the popup, and each show rebuilds the day
 * grid for the current month; the arrow buttons move the month and rebuild it. Picking a day,
 * Today or Clear hides the popup and passes a midnight Date or null through select to
 * setSelectedItem, which notifies the action listeners.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.Environment;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Combo box for a date: it shows the date formatted by its model and drops down a month
 * calendar. A picked day (or "Today", or "Clear" for no date) goes to the model as a Date.
 */
public class DateComboBox extends JComboBox {
    private ResourceBundle bundle;
    private Locale locale;

    public DateComboBox(ResourceBundle bundle) {
        this.bundle = bundle;
        this.locale = Environment.get().getLocale();
        setEditable(false);
        // This second call, with bundle now set, installs the calendar UI; a later look-and-feel
        // change goes through updateUI too and keeps it.
        updateUI();
    }

    public void updateUI() {
        // the constructor of JComboBox calls this before the fields are set
        if (bundle == null) {
            super.updateUI();
            return;
        }
        setUI(new BasicComboBoxUI() {
            protected ComboPopup createPopup() {
                return new CalendarPopup();
            }
        });
    }

    /**
     * Passes the value to the model; unlike JComboBox it need not be one of the model's items.
     */
    public void setSelectedItem(Object item) {
        getModel().setSelectedItem(item);
        // Action listeners are told on every call, even when the value is unchanged; repaint lets
        // the combo box show the new value.
        fireActionEvent();
        repaint();
    }

    private void select(Date date) {
        setSelectedItem(date);
    }

    /**
     * The drop-down: month navigation, the days of the month, Today and Clear.
     */
    private class CalendarPopup extends JPopupMenu implements ComboPopup {
        /**
         * Handed out by getList; nothing is ever put in it.
         */
        private JList list = new JList();
        /**
         * Month on display; show resets it to the current one, so the popup never opens on the
         * selected date's month or on a month browsed earlier.
         */
        private Calendar month = Calendar.getInstance(locale);
        private JLabel title = new JLabel("", SwingConstants.CENTER);
        private JPanel days = new JPanel();
        private MouseListener mouseListener;

        CalendarPopup() {
            setLayout(new BorderLayout());
            JPanel top = new JPanel(new BorderLayout());
            top.add(navButton("<", -1), BorderLayout.WEST);
            top.add(title, BorderLayout.CENTER);
            top.add(navButton(">", 1), BorderLayout.EAST);
            add(top, BorderLayout.NORTH);
            add(days, BorderLayout.CENTER);

            JPanel bottom = new JPanel(new GridLayout(1, 2));
            JButton today = new JButton(ResourceBundleHelper.getString(bundle, "Today"));
            today.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    pick(Calendar.getInstance(locale));
                }
            });
            JButton clear = new JButton(ResourceBundleHelper.getString(bundle, "Clear"));
            clear.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    hide();
                    select(null);
                }
            });
            bottom.add(today);
            bottom.add(clear);
            add(bottom, BorderLayout.SOUTH);

            // BasicComboBoxUI listens on the combo box with this listener, so a press opens or
            // closes the popup; a disabled combo box ignores it.
            mouseListener = new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    if (!DateComboBox.this.isEnabled()) {
                        return;
                    }
                    if (isVisible()) {
                        hide();
                    } else {
                        show();
                    }
                }
            };
        }

        private JButton navButton(String text, final int step) {
            JButton b = new JButton(text);
            b.setMargin(new Insets(0, 4, 0, 4));
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Calendar.add carries over into the year, so going back from January shows
                    // December of the year before.
                    month.add(Calendar.MONTH, step);
                    fillDays();
                }
            });
            return b;
        }

        /**
         * Lays out the weekday names and the days of the shown month, starting on the locale's
         * first day of the week.
         */
        private void fillDays() {
            days.removeAll();
            days.setLayout(new GridLayout(0, 7));
            title.setText(new SimpleDateFormat("MMMM yyyy", locale).format(month.getTime()));
            String[] names = new DateFormatSymbols(locale).getShortWeekdays();
            int first = month.getFirstDayOfWeek();
            for (int i = 0; i < 7; i++) {
                // getShortWeekdays is indexed 1 to 7 from Sunday, so this rotates from the
                // locale's first day: with Monday (2) first, i 0 gives index 2, Monday, and i 6
                // gives (1+6)%7+1 = 1, Sunday.
                days.add(new JLabel(names[(first - 1 + i) % 7 + 1], SwingConstants.CENTER));
            }
            Calendar c = (Calendar) month.clone();
            c.set(Calendar.DAY_OF_MONTH, 1);
            // Blank cells before day 1: a month starting on Wednesday (4) with weeks from Monday
            // (2) gets (4-2+7)%7 = 2 blanks; with weeks from Sunday (1) it gets 3.
            int blank = (c.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
            for (int i = 0; i < blank; i++) {
                days.add(new JLabel(""));
            }
            int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int d = 1; d <= last; d++) {
                // Each button keeps its own clone, since one shared calendar would leave every
                // button picking the last day set.
                final Calendar day = (Calendar) c.clone();
                day.set(Calendar.DAY_OF_MONTH, d);
                JButton b = new JButton(String.valueOf(d));
                b.setMargin(new Insets(1, 1, 1, 1));
                b.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        pick(day);
                    }
                });
                days.add(b);
            }
            days.revalidate();
            // pack resizes the popup to the new grid, which grows or shrinks with the number of
            // weeks shown.
            pack();
        }

        private void pick(Calendar day) {
            Calendar c = (Calendar) day.clone();
            // Clearing the time fields gives midnight of the picked day in the calendar's time
            // zone, so Today yields the same Date as today's day button.
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            hide();
            select(c.getTime());
        }

        public void show() {
            month = Calendar.getInstance(locale);
            fillDays();
            // Placed just below the combo box, at its height.
            show(DateComboBox.this, 0, DateComboBox.this.getHeight());
        }

        public void hide() {
            setVisible(false);
        }

        public JList getList() {
            return list;
        }

        public MouseListener getMouseListener() {
            return mouseListener;
        }

        public MouseMotionListener getMouseMotionListener() {
            return new MouseAdapter() {
            };
        }

        public KeyListener getKeyListener() {
            return null;
        }

        public void uninstallingUI() {
            setVisible(false);
        }
    }
}
