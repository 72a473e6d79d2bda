// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.data.vehicle;

import com.atsuishio.superbwarfare.data.vehicle.subdata.SeatInfo;
import java.util.ArrayList;
import java.util.List;

public class VehicleData {
    private final List<SeatInfo> seats = new ArrayList<>();

    public List<SeatInfo> seats() { return seats; }
}
