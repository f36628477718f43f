/*
 * Counts kit events, namely claims, previews and three kinds of blocked claim, both per kit and in
 * total, and persists them under the name kit_telemetry. Each record method normalizes the id,
 * then bumps the running total and the kit's map entry under the object lock. Reads lock the same
 * object, and load swaps in the stored maps and totals inside a synchronized block, so readers see
 * either all old or all new values.
 */
package com.jalsarel.kit.save;

import com.jalsarel.kit.zcore.utils.storage.Persist;
import com.jalsarel.kit.zcore.utils.storage.Savable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class KitTelemetry implements Savable {
    /**
     * Per-kit counters keyed by the normalized id, where a null or blank id is counted under
     * unknown.
     */
    private Map<String, Long> claimedPerKit = new HashMap<>();
    private Map<String, Long> previewPerKit = new HashMap<>();
    private Map<String, Long> blockedCooldownPerKit = new HashMap<>();
    private Map<String, Long> blockedPermissionPerKit = new HashMap<>();
    private Map<String, Long> blockedNoSpacePerKit = new HashMap<>();
    /**
     * Totals are kept beside the maps so they can be read without summing, and each record call
     * moves one total and one map entry together.
     */
    private long totalClaims;
    private long totalPreviews;
    private long totalBlockedCooldown;
    private long totalBlockedPermission;
    private long totalBlockedNoSpace;

    public synchronized void recordClaim(final String kitId) {
        final String key = normalize(kitId);
        totalClaims++;
        increment(claimedPerKit, key);
    }

    public synchronized void recordPreview(final String kitId) {
        final String key = normalize(kitId);
        totalPreviews++;
        increment(previewPerKit, key);
    }

    public synchronized void recordBlockedCooldown(final String kitId) {
        final String key = normalize(kitId);
        totalBlockedCooldown++;
        increment(blockedCooldownPerKit, key);
    }

    public synchronized void recordBlockedPermission(final String kitId) {
        final String key = normalize(kitId);
        totalBlockedPermission++;
        increment(blockedPermissionPerKit, key);
    }

    public synchronized void recordBlockedNoSpace(final String kitId) {
        final String key = normalize(kitId);
        totalBlockedNoSpace++;
        increment(blockedNoSpacePerKit, key);
    }

    public synchronized long getClaims(final String kitId) {
        return getCount(claimedPerKit, kitId);
    }

    public synchronized long getPreviews(final String kitId) {
        return getCount(previewPerKit, kitId);
    }

    public synchronized long getBlockedCooldown(final String kitId) {
        return getCount(blockedCooldownPerKit, kitId);
    }

    public synchronized long getBlockedPermission(final String kitId) {
        return getCount(blockedPermissionPerKit, kitId);
    }

    public synchronized long getBlockedNoSpace(final String kitId) {
        return getCount(blockedNoSpacePerKit, kitId);
    }

    public synchronized long getTotalClaims() {
        return totalClaims;
    }

    public synchronized long getTotalPreviews() {
        return totalPreviews;
    }

    public synchronized long getTotalBlockedCooldown() {
        return totalBlockedCooldown;
    }

    public synchronized long getTotalBlockedPermission() {
        return totalBlockedPermission;
    }

    public synchronized long getTotalBlockedNoSpace() {
        return totalBlockedNoSpace;
    }

    /**
     * Reads normalize too, so the ids " Vip " and "vip" return the same count, and an id never
     * recorded gives 0.
     */
    private long getCount(final Map<String, Long> source, final String kitId) {
        return source.getOrDefault(normalize(kitId), 0L);
    }

    /**
     * The caller must pass an already normalized key; an absent key counts from 0, so the first
     * record stores 1.
     */
    private void increment(final Map<String, Long> source, final String kitId) {
        source.put(kitId, source.getOrDefault(kitId, 0L) + 1L);
    }

    /**
     * Trims, then lowercases with Locale.ROOT, so the result doesn't depend on the server's
     * default locale; for example, " MVP " becomes "mvp".
     */
    private String normalize(final String kitId) {
        if (kitId == null || kitId.trim().isEmpty()) {
            return "unknown";
        }
        return kitId.trim().toLowerCase(Locale.ROOT);
    }

    @Override
    public void save(Persist persist) {
        // Uses the same name that load reads back.
        persist.save(this, "kit_telemetry");
    }

    @Override
    public void load(Persist persist) {
        // This object is passed as the default, and a null result leaves the current counters
        // unchanged.
        final KitTelemetry value = persist.loadOrSaveDefault(this, KitTelemetry.class, "kit_telemetry");
        if (value == null) {
            return;
        }

        synchronized (this) {
            // Null maps in the stored data are replaced with empty ones, so a later increment or
            // read always has a map to work on.
            this.claimedPerKit = value.claimedPerKit == null ? new HashMap<>() : value.claimedPerKit;
            this.previewPerKit = value.previewPerKit == null ? new HashMap<>() : value.previewPerKit;
            this.blockedCooldownPerKit = value.blockedCooldownPerKit == null ? new HashMap<>() : value.blockedCooldownPerKit;
            this.blockedPermissionPerKit = value.blockedPermissionPerKit == null ? new HashMap<>() : value.blockedPermissionPerKit;
            this.blockedNoSpacePerKit = value.blockedNoSpacePerKit == null ? new HashMap<>() : value.blockedNoSpacePerKit;
            this.totalClaims = value.totalClaims;
            this.totalPreviews = value.totalPreviews;
            this.totalBlockedCooldown = value.totalBlockedCooldown;
            this.totalBlockedPermission = value.totalBlockedPermission;
            this.totalBlockedNoSpace = value.totalBlockedNoSpace;
        }
    }
}
