/*
 * Maps each type byte to its Room and holds the settings rooms read, namely sections,
 * reportInterval and joinDelay. Setters push changes into every room: new sections retry failed
 * joins, and a new interval restarts report timers. Lookups by room key scan all rooms and notify
 * the owner on a miss.
 */
package app.rtc;

import app.channel.ChannelInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one Room per type byte, plus the settings rooms read: sections, reportInterval and
 * joinDelay.
 */
final class RoomManager {
    final RtcClient owner;
    private final Map<Byte, Room> rooms = new ConcurrentHashMap<>();
    int sections = 5;
    final Room.PeerFactory peerFactory;
    int reportInterval = -1;
    /**
     * Passed to the host scheduler as the delay before a scheduled join attempt.
     */
    int joinDelay = 2;

    RoomManager(RtcClient owner, Room.PeerFactory factory) {
        this.owner = owner;
        this.peerFactory = factory;
    }

    /**
     * Changing the section count gives every room a chance to retry a failed connect.
     */
    void setSections(int sections) {
        this.sections = sections;
        for (Room room : this.rooms.values()) {
            room.retryFailedJoin();
        }
    }

    void closeAll() {
        for (Room room : this.rooms.values()) {
            room.leaveRoom();
        }
    }

    /**
     * Returns null when no room is bound to roomKey; the owner has then already been told of the
     * miss.
     */
    Peer getPeer(ChannelInfo roomKey, ChannelInfo peerKey, boolean allowCreation, boolean markReady) {
        Room room = this.findRoomByKey(roomKey);
        if (null != room) {
            return room.getOrCreatePeer(peerKey, allowCreation, markReady);
        }
        return null;
    }

    /**
     * Synchronized so two callers cannot create two rooms for the same type.
     */
    synchronized Room getOrCreateRoom(byte roomId) {
        Room room = this.rooms.get(roomId);
        if (null == room) {
            room = new Room(this, roomId);
            this.rooms.put(roomId, room);
        }

        return room;
    }

    /**
     * Linear scan; a room with no key yet never matches.
     */
    Room findRoomByKey(ChannelInfo roomKey) {
        for (Room room : this.rooms.values()) {
            if (roomKey.equals(room.roomKey)) {
                return room;
            }
        }

        owner.onRoomNotFound(roomKey);
        return null;
    }

    Room getRoom(byte roomId) {
        return this.rooms.get(roomId);
    }

    /**
     * Rooms leave first, releasing their peers, before the map is emptied.
     */
    void clear() {
        this.closeAll();
        this.rooms.clear();
    }

    /**
     * The removed room sends its leave message and releases its peers.
     */
    void removeRoom(byte roomId) {
        Room room = this.rooms.remove(roomId);
        if (null != room) {
            room.detach();
        }
    }

    /**
     * Each room restarts its report timer against the new interval.
     */
    void setReportInterval(int reportInterval) {
        this.reportInterval = reportInterval;
        for (Room room : this.rooms.values()) {
            room.scheduleReport();
        }
    }

    /**
     * Pauses the owner only when no room is unready; with no rooms at all it also pauses.
     */
    void allReady() {
        Iterator<Room> iterator = this.rooms.values().iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isReady()) {
                return;
            }
        }
        this.owner.pauseAll();
    }
}
