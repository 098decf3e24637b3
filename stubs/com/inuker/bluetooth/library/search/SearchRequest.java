// Stand-in for the BLE library's search request: classic and BLE scan tasks run in order.
package com.inuker.bluetooth.library.search;

import java.util.ArrayList;
import java.util.List;

public class SearchRequest {
    /** One scan task: classic discovery or a BLE scan, for a duration in ms. */
    public static class Task {
        public final boolean classic;
        public final int duration;

        Task(boolean classic, int duration) {
            this.classic = classic;
            this.duration = duration;
        }
    }

    private final List<Task> tasks = new ArrayList<>();

    public List<Task> getTasks() {
        return tasks;
    }

    public static class Builder {
        private final SearchRequest request = new SearchRequest();

        public Builder searchBluetoothClassicDevice(int duration) {
            request.tasks.add(new Task(true, duration));
            return this;
        }

        public Builder searchBluetoothLeDevice(int duration) {
            request.tasks.add(new Task(false, duration));
            return this;
        }

        public SearchRequest build() {
            return request;
        }
    }
}
