package com.telmezo.data.managers;

import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.EpisodeChaptersAvailableEvent;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.events.PlaybackEpisodeChangeEvent;
import com.telmezo.data.models.ApiPager;
import com.telmezo.data.models.Episode;
import com.telmezo.data.models.EpisodeChapter;
import com.telmezo.data.repositories.EpisodeRepository;
import com.telmezo.data.rx.DefaultConsumer;
import com.telmezo.data.rx.DefaultObserver;
import com.telmezo.data.rx.RxSchedulers;
import com.telmezo.data.util.LruCache;
import com.telmezo.data.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches chapter lists for up to 10 episodes and loads them when playback switches episode. Stored
 * lists are ordered by start and padded with filling chapters (negative ids), so times from 0
 * onward are covered.
 */
public class EpisodeChaptersManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(EpisodeChaptersManager.class);

    private final EventBus _bus;
    private final EpisodeRepository _repository;
    private final LruCache<Episode,List<EpisodeChapter>> _chapters;

    private Episode _lastEpisode;
    private EpisodeChapter _lastChapter;

    public EpisodeChaptersManager(EventBus bus, EpisodeRepository repository, Episode preloadEpisode) {
        _bus = bus;
        _repository = repository;
        _chapters = new LruCache<>(10);

        if(preloadEpisode != null) {
            _loadChapters(preloadEpisode);
        }

        //
        // Listen for playback episode changes to load its episode chapters
        //
        _bus.queue(EventQueues.PLAYBACK_EPISODE_CHANGE).observeOn(RxSchedulers.mainThread()).subscribe(new HandlePlaybackEpisodeChange());
    }

    /**
     * Get an episode chapters
     *
     * @param episode The episode
     * @return The chapters
     */
    public List<EpisodeChapter> getEpisodeChapters(Episode episode) {

        if(episode == null) {
            return new ArrayList<>();
        }

        //
        // Check if chapters for the episode has been loaded
        //
        List<EpisodeChapter> chapters = _chapters.get(episode);

        if(chapters != null) {
            // The cached list includes filling chapters; a new list without them is returned.
            return _filterFillingChapters(chapters);
        }

        return new ArrayList<>();
    }

    /**
     * Get an episode chapter at given episode time
     *
     * @param episode The episode
     * @param time The time to search the chapter
     * @return The chapter
     */
    public EpisodeChapter getEpisodeChapterAtTime(Episode episode, long time) {

        if(episode == null) {
            return null;
        }

        //
        // Check if chapters for the episode has been loaded
        //
        List<EpisodeChapter> chapters = _chapters.get(episode);

        if(chapters == null) {
            return null;
        }

        //
        // Check if it's the same episode and the searched chapter is inside the last chapter time range
        //
        if( !ObjectUtil.safeEquals(episode, _lastEpisode) ||
            _lastChapter == null ||
            time < _lastChapter.getStartsAt() ||
            time >= _lastChapter.getEndsAt()) {

            // The last lookup is memoized; during playback most calls fall inside the same
            // half-open range [startsAt, endsAt) and skip the search.
            _lastEpisode = episode;
            _lastChapter = _binarySearch(chapters, time);
        }

        // A filling chapter maps to null, meaning no real chapter at that time.
        return _filterFillingChapter(_lastChapter);
    }

    /**
     * Load the chapters for a given episode
     *
     * @param episode The episode
     */
    private void _loadChapters(Episode episode) {

        if(_chapters.get(episode) == null) {

            //
            // If the chapters were never loaded, store an empty list to avoid requesting them multiple times
            //
            _chapters.put(episode, new ArrayList<>());

            //
            // Load the chapters
            //
            LOGGER.debug("Loading chapters for episode " + episode.getEpisodeId());

            _repository.getEpisodeChapters(episode.getEpisodeId()).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread()).subscribe(new DefaultObserver<ApiPager<EpisodeChapter>>() {
                @Override
                protected void _onNext(ApiPager<EpisodeChapter> chapters) {
                    _onChaptersLoaded(episode, chapters.getItems());
                }

                @Override
                protected void _onError(Throwable e) {
                    LOGGER.warn("Unable to load chapters for episode "+episode.getEpisodeId()+": "+e.getMessage());
                    // Dropping the empty placeholder lets a later playback change retry the load.
                    _chapters.remove(episode);
                }
            });
        }
    }

    /**
     * Invoked when chapters have been loaded for an episode
     *
     * @param episode The episode
     * @param rawChapters The loaded chapters
     */
    private void _onChaptersLoaded(Episode episode, List<EpisodeChapter> rawChapters) {

        //
        // Do not process chapters if there aren't available
        //
        if(rawChapters.size() == 0) {
            // An empty result is stored as is and no availability event is published.
            _chapters.put(episode, rawChapters);
            return;
        }

        //
        // Set chapters ends
        //
        EpisodeChapter last = null;

        for(EpisodeChapter cur : rawChapters) {
            // An end of 0 means unset and takes the next chapter's start; this assumes the items
            // arrive sorted by start. For example, starts 0, 60 and 200 with no ends get ends 60,
            // 200 and Long.MAX_VALUE.
            if(last != null && last.getEndsAt() == 0) {
                last.setEndsAt(cur.getStartsAt());
            }

            last = cur;
        }

        // The last chapter always runs to Long.MAX_VALUE, overriding any end it had.
        last.setEndsAt(Long.MAX_VALUE);

        //
        // Insert empty chapters between uncovered periods and store it in chapters map
        //
        ArrayList<EpisodeChapter> chapters = new ArrayList<>(rawChapters.size()+1);
        long lastEndsAt = 0;
        int fillingId = 1;

        while(rawChapters.size() > 0) {
            EpisodeChapter cur = rawChapters.remove(0);

            // Gaps become filling chapters. For example, a first start at 30 adds [0,30) with id
            // -1, and an end at 100 followed by a start at 120 adds [100,120) with id -2.
            if(cur.getStartsAt() > lastEndsAt) {

                //
                // Add a filling chapter
                //
                chapters.add(_fillingChapter(fillingId, lastEndsAt, cur.getStartsAt()));
                fillingId++;
            }

            chapters.add(cur);
            lastEndsAt = cur.getEndsAt();
        }

        _chapters.put(episode, chapters);

        //
        // Notify chapters available
        //
        _bus.publish(EventQueues.EPISODE_CHAPTERS_AVAILABLE, EpisodeChaptersAvailableEvent.create(episode, _filterFillingChapters(chapters)));
    }

    /**
     * Create a filling chapter, to be used when searching a chapter that doesn't actually exist
     *
     * @param id The chapter id
     * @param startsAt The chapter staring time
     * @param endsAt The chapter ending time
     * @return The chapter
     */
    private EpisodeChapter _fillingChapter(int id, long startsAt, long endsAt) {
        // Ids start at 1, so filling ids are -1, -2 and so on, never clashing with non-negative
        // real ids.
        return new EpisodeChapter(-id).setStartsAt(startsAt).setEndsAt(endsAt);
    }

    /**
     * Check if a chapter is a real chapter or a filling chapter (so to be remapped to null)
     *
     * @param chapter The chapter
     * @return The chapter or null
     */
    private EpisodeChapter _filterFillingChapter(EpisodeChapter chapter) {

        if(chapter == null || chapter.getChapterId() < 0) {
            return null;
        }

        return chapter;
    }

    /**
     * Filter out filling chapters, returning a clean chapters list
     *
     * @param rawChapters The chapters
     * @return The clean chapters list
     */
    private List<EpisodeChapter> _filterFillingChapters(List<EpisodeChapter> rawChapters) {

        ArrayList<EpisodeChapter> chapters = new ArrayList<>(rawChapters.size());

        for(EpisodeChapter chapter : rawChapters) {
            // Only non-negative ids are real chapters.
            if(chapter.getChapterId() >= 0) {
                chapters.add(chapter);
            }
        }

        return chapters;
    }

    /**
     * Binary search an item in a chapters list, by comparing time with the chapters starting time
     *
     * @param list The chapters list to search in
     * @param time The time to search the chapter
     * @return The found chapter
     */
    private EpisodeChapter _binarySearch(List<EpisodeChapter> list, long time) {

        if(list.size() == 0) return null;

        int pivot;
        EpisodeChapter chapter;
        List<EpisodeChapter> stillToCheck = list;

        // The matching chapter, if any, always stays in the window, and subList gives views rather
        // than copies. For example, with starts [0,30,100,120] and time 110, the search narrows to
        // [100,120], then to [100].
        while(stillToCheck.size() > 1) {

            pivot = stillToCheck.size() / 2;
            chapter = stillToCheck.get(pivot);

            if(time >= chapter.getStartsAt()) {
                stillToCheck = stillToCheck.subList(pivot,stillToCheck.size());
            } else {
                stillToCheck = stillToCheck.subList(0,pivot);
            }
        }

        // Returns null only when the time is before the first start, which with filling from 0
        // means a negative time.
        return stillToCheck.size() > 0 && stillToCheck.get(0).getStartsAt() <= time ? stillToCheck.get(0) : null;
    }

    /**
     * Handle playback episode change events
     */
    private class HandlePlaybackEpisodeChange extends DefaultConsumer<PlaybackEpisodeChangeEvent> {
        @Override
        protected void _accept(PlaybackEpisodeChangeEvent e) {
            // Null episodes are ignored.
            if(e.getEpisode() != null) {
                _loadChapters(e.getEpisode());
            }
        }
    }
}
