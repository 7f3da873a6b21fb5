/*
 * Listens for service-state and cell-info changes and passes the results to a CellReporter. A
 * changed service state triggers a flush. Each cell-info update reports the registered cells, or
 * falls back to the current cell location or the reporter's fallbackRecord when none are usable.
 * Every exception is swallowed, so the callbacks never throw.
 */
package app.util;

import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CellStateListener extends PhoneStateListener {
  public CellReporter monitor;

  public CellStateListener(final CellReporter monitor) {
    this.monitor = monitor;
  }


  @Override
  public final void onServiceStateChanged(ServiceState serviceState) {
    super.onServiceStateChanged(serviceState);
    try {
      if (serviceState == null) {
        return;
      }
      // Repeated callbacks with the same state are ignored, so a flush only happens when the state
      // value changes.
      if (this.monitor.serviceState == null || this.monitor.serviceState.getState() != serviceState.getState()) {
        this.monitor.serviceState = serviceState;
        CellReporter.flush(this.monitor);
      }
    } catch (Throwable e) {
    }
  }

  @Override
  public final void onCellInfoChanged(List<CellInfo> cellInfo) {
    super.onCellInfoChanged(cellInfo);
    try {
      if (cellInfo != null && cellInfo.size() > 0) {
        List records = new ArrayList<>();
        Iterator<CellInfo> i = cellInfo.iterator();

        // The labelled loops skip unregistered cells and exit once the iterator is exhausted.
        scanLoop:
        while (true) {
          while (true) {
            CellInfo c;
            do {
              if (!i.hasNext()) {
                break scanLoop;
              }
              c = i.next();
            } while (!c.isRegistered());

            CellRecord record = CellRecord.create(monitor.config.telephonyManager, c);
            if (record != null) {
              // Records with a negative MCC or MNC, or with either equal to the character
              // constant, are dropped.
              boolean valid = record.mcc >= 0 && record.mnc >= 0 && record.mcc != '\u0217' && record.mnc != '\u0217';
              if (valid) {
                records.add(record);
              }
            }
          }
        }

        if (records.size() > 0) {
          CellReporter.report(monitor, records);
          // Returning here skips both the fallback path and the final flush.
          return;
        }
      }
      CellLocation location = CellInfoMonitor.fetchCellLocation(monitor.config.context);
      if (location != null) {
        List records = new ArrayList<>();
        // A location that yields no record is still reported, as an empty list.
        CellRecord record = CellRecord.fromLocation(monitor.config.telephonyManager, location, null);
        if (record != null) {
          records.add(record);
        }
        CellReporter.report(monitor, records);
      } else if (this.monitor.fallbackRecord != null) {
        List records = new ArrayList<>();
        records.add(this.monitor.fallbackRecord);
        CellReporter.report(monitor, records);
      }

      // Flushes only when the reporter has nothing pending.
      if (!this.monitor.pending) {
        CellReporter.flush(this.monitor);
      }


    } catch (Throwable e) {

    }
  }

}
