/*
 * Tracks the device's serving cell through TelephonyManager. start builds a CellEventHandler on
 * the caller's looper and registers the phone-state listener, and stop unregisters it and clears
 * the handler and cached readings. Both helper objects are built with a reference to this monitor,
 * and the static accessors expose its cellLocation, signalStrength, serviceState and handler
 * fields to them. Static helpers validate cell identifiers, compare signal readings, parse
 * MCC/MNC, collect registered cell info and report service state to the base monitor. Work is
 * posted as handler messages, so sendMessage has no effect before start or after stop.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class CellInfoMonitor extends BaseCellMonitor {
  public TelephonyManager telephonyManager = null;
  public int phoneType = TelephonyManager.PHONE_TYPE_NONE;
  public CellLocation cellLocation = null;
  public SignalStrength signalStrength = null;
  public ServiceState serviceState = null;
  /**
   * Set by requestScan and cleared by start; callers read it through isScanPending.
   */
  public boolean scanPending = false;
  public Handler handler = null;
  /**
   * Millisecond timestamp of the last request sent by requestUpdateThrottled. Zero lets the first
   * request through at once.
   */
  public long lastRequestTime = 0;
  /**
   * Static, so every instance shares it; only fetchCellLocation writes it.
   */
  public static boolean cellUnavailable;
  /**
   * Built with this monitor at construction, and listen registers or unregisters this same
   * instance.
   */
  public PhoneStateListener phoneListener = new CellLocationListener(this);

  public CellInfoMonitor(
      MonitorContext context,
      ConfigPackage config
      ) {
    super(context, config);
    // config is assigned by the super constructor, so this line must follow it.
    this.telephonyManager = this.config.telephonyManager;
  }

  // Rejects placeholder values reported for unknown cells
  public static boolean isValidCell(int phoneType, int mcc, int mnc, int lac, int cid) {
    // CDMA cells need lac and cid within 0..65535, with cid above zero. All other types need lac
    // strictly between 0 and 65535 and a positive cid that is not one of the listed values. For
    // example, a GSM cell with lac 0 or cid 65535 is rejected.
    return phoneType == TelephonyManager.PHONE_TYPE_CDMA
            ? mcc >= 0 && mnc >= 0 && lac >= 0 && lac <= 65535 && cid > 0 && cid <= 65535 && (mnc != 0 || lac != 0 || cid != 0)
            : mcc >= 0
            && mnc >= 0
            && (lac > 0 && lac < 65535)
            && cid != 268435455
            && cid != Integer.MAX_VALUE
            && cid != 50594049
            && cid != 65535
            && cid > 0
            && cid != 65535
            && cid > 0;
  }

  public static boolean isValidRecord(CellRecord record) {
    // A null record is never valid.
    return record == null ?
            false :
            isValidCell(record.type, record.mcc, record.mnc, record.lac, record.cid);
  }

  public static int getSignalDiff(int phoneType, SignalStrength l, SignalStrength c) {
    try {
      // Other phone types leave the difference at 0, and any failure, such as a null reading, also
      // returns 0.
      int diff = 0;
      if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
        diff = l.getGsmSignalStrength() - c.getGsmSignalStrength();
      } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
        diff = l.getCdmaDbm() - c.getCdmaDbm();
      }
      return diff;
    } catch (Throwable e) {
      return 0;
    }
  }

  public static int getCellId(CellLocation cellLocation) {
    try {
      // Returns -1 for locations that are neither CDMA nor GSM, or when reading the id throws.
      return cellLocation instanceof CdmaCellLocation ?
              ((CdmaCellLocation) cellLocation).getBaseStationId() :
              (cellLocation instanceof GsmCellLocation ?
                      ((GsmCellLocation) cellLocation).getCid() : -1);
    } catch (Throwable e) {
      return -1;
    }
  }

  public static boolean isSignalChanged(int phoneType, SignalStrength l, SignalStrength c) {
    // A missing reading on either side counts as a change.
    if (l != null && c != null) {
      int diff = Math.abs(getSignalDiff(phoneType, l, c));
      // The threshold depends on phone type: type 1 needs a gap above 3, type 2 a gap above 6, and
      // other types never report a change. For example, readings 20 and 16 on type 1 give 4, so
      // the signal counts as changed.
      return phoneType == 1 ? diff > 3 : (phoneType == 2 ? diff > 6 : false);
    } else {
      return true;
    }
  }

  public static CellLocation fetchCellLocation(Context context) {
    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    CellLocation cell;
    if (manager != null) {
      try {
        cell = manager.getCellLocation();
        boolean desiredState = manager.getSimState() == 5;
        boolean hasSubscriberId = true;

        try {
          if (TextUtils.isEmpty(manager.getSubscriberId())) {
            hasSubscriberId = false;
          }
        } catch (Throwable e) {
        }

        // cellUnavailable is only updated when the SIM state is 5 and a subscriber id could be
        // read. It becomes true when the location is null, has cid and lac both 0, or has a
        // negative id, unless airplane mode is on.
        if (desiredState && hasSubscriberId) {
          boolean valid = cell != null && !isEmptyGsmLocation(cell) && getCellId(cell) >= 0;
          cellUnavailable = !valid && !isAirplaneModeOn(context);
        }
        return cell;
      } catch (Throwable e) {
        // A failure while querying marks the cell unavailable and falls through to an empty
        // location, as does a missing TelephonyManager.
        cellUnavailable = true;
      }
    }
    cell = CellLocation.getEmpty();
    return cell;
  }

  @SuppressLint("NewApi")
  public static List getAllCellInfos(TelephonyManager manager) {
    // Stays null when there is no manager, when getAllCellInfo returns null or when anything
    // throws. Otherwise it holds a CellRecord for each registered cell, and may be empty.
    List cellInfoList = null;
    if (manager != null) {
      try {
        List<CellInfo> infos = manager.getAllCellInfo();
        if (infos != null) {
          List records = new ArrayList();
          Iterator<CellInfo> records2 = infos.iterator();

          while(records2.hasNext()) {
            CellInfo i = records2.next();
            if (i.isRegistered()) {
              CellRecord record = CellRecord.create(manager, i);
              records.add(record);
            }
          }
          cellInfoList = records;
        }
      } catch (Throwable e) {
      }
    }
    return cellInfoList;
  }

  public final void sendMessage(int what) {
    // Reads the field once so the null check and the use see the same handler. Before start or
    // after stop the message is dropped.
    Handler handler = this.handler;
    if (handler != null) {
      handler.obtainMessage(what).sendToTarget();
    }
  }

  public final void listen(int events) {
    try {
      if (this.telephonyManager != null) {
        // Any exception from listen is swallowed.
        this.telephonyManager.listen(this.phoneListener, events);
      }
    } catch (Throwable e) {
    }
  }

  @SuppressLint("NewApi")
  public static boolean isAirplaneModeOn(Context context) {
    boolean flag;
    try {
      // Airplane mode moved to Settings.Global at API 17. Any failure, including a missing
      // setting, reads as off.
      if (Build.VERSION.SDK_INT >= 17) {
        flag = Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on") == 1;
      } else {
        flag = Settings.System.getInt(context.getContentResolver(), "airplane_mode_on") == 1;
      }
    } catch (Throwable e) {
      return false;
    }

    return flag;
  }

  public static void updateServiceState(ServiceState state, BaseCellMonitor monitor) {
    // Maps getState() 0 to 1 and 1 to 0; any other state, or a null state, gives -1.
    int state2 = state != null ? (state.getState() == 0 ? 1 : (state.getState() == 1 ? 0 : -1)) : -1;
    MonitorContext context = monitor.getContext();
    boolean airplaneModeOn = isAirplaneModeOn(context.context);
    boolean simReady;
    try {
      simReady = context.isEnabled() && context.telephonyManager.getSimState() == 5;
    } catch (Throwable e) {
      simReady = false;
    }
    // When airplane mode is on, the context is disabled or the SIM state is not 5, the reported
    // value is 0 whatever the service state is.
    monitor.sendState(2, !airplaneModeOn && simReady ? state2 : 0);
  }

  // Falls back to MCC 460 / MNC 0 when the operator code cannot be parsed
  public static void getMccMnc(TelephonyManager manager, int[] out) {
    String ops = manager == null ? null : manager.getNetworkOperator();
    // The first three digits are the MCC and the next two the MNC, so "31026" gives 310 and 26. A
    // longer string such as "310260" still yields 26 for the MNC. out must hold at least two
    // elements.
    if (ops != null && ops.length() >= 5) {
      try {
        out[0] = Integer.parseInt(ops.substring(0, 3));
        out[1] = Integer.parseInt(ops.substring(3, 5));
      } catch (Throwable e) {
        out[0] = 460;
        out[1] = 0;
      }
    } else {
      out[0] = 460;
      out[1] = 0;
    }

  }

  @Override
  public final void start(Handler handler) {
    lastRequestTime = 0L;
    // The handler is rebuilt on the caller's looper before any message is sent, because
    // sendMessage drops messages while handler is null.
    this.handler = new CellEventHandler(this, handler.getLooper(), (byte) 0);
    sendMessage(1);
    scanPending = false;
    // service state, cell location and signal strength events
    listen(273);
    try {
      // If getPhoneType throws, phoneType keeps its previous value.
      this.phoneType = this.telephonyManager != null ?
              this.telephonyManager.getPhoneType() :
              TelephonyManager.PHONE_TYPE_NONE;
    } catch (Throwable e) {
    }
  }

  @Override
  public final void stop() {
    // Passing 0 unregisters the listener, and pending handler messages are then removed so nothing
    // runs after stop.
    listen(0);
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
    // serviceState and lastRequestTime are left as they are; start resets lastRequestTime.
    cellLocation = null;
    signalStrength = null;
  }

  @Override
  public final String getName() {
    return "CellPro";
  }

  public static boolean isLocationChanged(CellInfoMonitor monitor, CellLocation location) {
    return monitor.isCellChanged(location);
  }

  // True only for a valid cell that differs from the last known one
  public final boolean isCellChanged(CellLocation location) {
    if (location != null) {
      try {
        if (location instanceof GsmCellLocation) {
          GsmCellLocation gsmLocation = (GsmCellLocation) location;
          // A GSM location with both cid and lac at or below zero is treated as no fix.
          if (gsmLocation.getCid() <= 0 && gsmLocation.getLac() <= 0) {
            return false;
          }
        }
      } catch (Throwable e) {
      }
      if (getCellId(location) > 0) {
        CellLocation previous = cellLocation;
        boolean sameCell;
        // Two locations are the same cell only when they share a class and the same cid or
        // base-station id. With no previous location, any cell with a positive id counts as new.
        if (previous != null && previous.getClass() == location.getClass()) {
          if (previous instanceof GsmCellLocation) {
            sameCell = ((GsmCellLocation) previous).getCid() == ((GsmCellLocation) location).getCid();
          } else if (previous instanceof CdmaCellLocation) {
            sameCell = ((CdmaCellLocation) previous).getBaseStationId()
                    == ((CdmaCellLocation) location).getBaseStationId();
          } else {
            sameCell = false;
          }
        } else {
          sameCell = false;
        }
        if (!sameCell) {
          CellRecord record = CellRecord.fromLocation(telephonyManager, location, null);
          // A different cell counts as a change when its record is valid, and also when no record
          // could be built.
          if (record == null || isValidRecord(record)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public static void requestUpdateThrottled(CellInfoMonitor monitor) {
    if (monitor.running) {
      long t = System.currentTimeMillis();
      // Requests within 2000 ms of the last one sent are dropped. For example, if the last request
      // went out at 10000 ms, a call at 11500 is ignored and a call at 12100 sends message 2.
      if (t - monitor.lastRequestTime > 2000L) {
        monitor.lastRequestTime = t;
        monitor.sendMessage(2);
      }
    }
  }

  public static void requestScan(CellInfoMonitor monitor) {
    if (monitor.running) {
      // Only sets the flag and re-reports service state; the flag stays set until start clears it.
      monitor.scanPending = true;
      updateServiceState(monitor.serviceState, monitor);
    }
  }

  public static boolean isScanPending(CellInfoMonitor monitor) {
    return monitor.scanPending;
  }

  /**
   * These static accessors read and write the monitor's fields directly, and the setters return
   * the value they stored.
   */
  public static ServiceState setServiceState(CellInfoMonitor monitor, ServiceState serviceState) {
    monitor.serviceState = serviceState;
    return serviceState;
  }

  public static SignalStrength getSignalStrength(CellInfoMonitor monitor) {
    return monitor.signalStrength;
  }

  public static SignalStrength setSignalStrength(CellInfoMonitor monitor, SignalStrength signalStrength) {
    monitor.signalStrength = signalStrength;
    return signalStrength;
  }

  public static int getPhoneType(CellInfoMonitor monitor) {
    return monitor.phoneType;
  }

  public static Handler getHandler(CellInfoMonitor monitor) {
    return monitor.handler;
  }

  public static TelephonyManager getTelephonyManager(CellInfoMonitor monitor) {
    return monitor.telephonyManager;
  }

  public static CellLocation getCellLocation(CellInfoMonitor monitor) {
    return monitor.cellLocation;
  }

  public static CellLocation setCellLocation(CellInfoMonitor monitor, CellLocation location) {
    monitor.cellLocation = location;
    return location;
  }

  public static ServiceState getServiceState(CellInfoMonitor monitor) {
    return monitor.serviceState;
  }

  public static boolean isEmptyGsmLocation(CellLocation cell) {
    boolean flag = false;

    try {
      // Any non-GSM location fails the cast and yields false, so only GSM locations with cid and
      // lac both 0 count as empty.
      GsmCellLocation location = (GsmCellLocation) cell;
      if (location.getCid() == 0 && location.getLac() == 0) {
        flag = true;
      }
    } catch (Throwable e) {
    }

    return flag;
  }

  public static void notifyCellLocationChanged(CellInfoMonitor monitor, CellLocation location) {
    // Feeds the location straight to the registered listener, the same path a system callback
    // takes.
    monitor.phoneListener.onCellLocationChanged(location);
  }

  public static List getNeighboringCells(Context context) {
    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (manager != null) {
      try {
        // The manager's result is returned unchanged; a missing manager or a failing call gives an
        // empty list.
        return manager.getNeighboringCellInfo();
      } catch (Throwable e) {
      }
    }
    return Collections.emptyList();
  }

}
