package com.filter.apply.selection;

import com.filter.apply.Movie;
import com.filter.apply.effect.Effect;
import com.filter.apply.image.ImageRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 默认选择器：先选效果自带的完成图，再从管线随机补足
 */
public final class DefaultSelector implements SelectorStrategy {

    @Override
    public List<ImageRequest> select(Movie movie, Effect effect) {
        // Without a movie or scheduler the effect's own list is returned as is, unfiltered and
        // not copied.
        if (movie == null || movie.scheduler == null) {
            return effect.inputs;
        }
        int needNum = effect.getCount();
        List<ImageRequest> requests = new LinkedList<>(effect.inputs);
        // drop the effect's requests whose state is below READ
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).getState() < ImageRequest.STATE_READ)
                requests.remove(i);
        }
        // May go negative when the effect already has more usable requests than its count; nothing
        // is then added.
        needNum -= requests.size();
        // randomly fill up with the scheduler's requests that are not taken yet
        List<ImageRequest> requestList = new LinkedList<>(movie.scheduler.requests);
        List<ImageRequest> needSet = new ArrayList<>();
        for (ImageRequest request : requestList) {
            if (request.getState() < ImageRequest.STATE_READ) {
                continue;
            }
            if (requests.contains(request)) {
                continue;
            }
            if (needNum <= 0) {
                break;
            }
            needSet.add(request);
        }
        // Picks with replacement, so the same scheduler request can be added more than once.
        while (needNum > 0 && needSet.size() > 0) {
            int n = (int) (Math.random() * needSet.size());
            requests.add(needSet.get(n));
            needNum--;
        }
        // still short: repeat the requests already chosen
        int index = 0;
        int size = requests.size();
        // Repeats at most the list's size taken before this loop, so a list of 2 can grow by at
        // most 2 here.
        while (index < size && needNum > 0) {
            requests.add(requests.get(index));
            needNum--;
            index++;
        }
        return requests;
    }
}
