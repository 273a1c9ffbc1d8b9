/*
 * Checks MovieFactory.create for each movie type against a short shape string: each segment's
 * class name without "Segment", followed by its duration. setUp points the shared AppResources
 * holder at the test application's resources. It also builds one LoadScheduler of three photo
 * requests, which every create call reuses. The first test fixes the segment layout for each type
 * and checks that the movie's duration is the sum of its segments. The second runs each random
 * type twenty times and checks page order and where transitions may fall.
 */
package com.filter.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.filter.apply.effect.Effect;
import com.filter.apply.effect.TransitionSegment;
import com.filter.apply.graphics.AppResources;
import com.filter.apply.image.ImageRequest;
import com.filter.apply.image.LoadScheduler;
import com.filter.apply.image.UriImageRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MovieFactoryTest {
    private LoadScheduler photos;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Set in setUp so that every create call in every test finds resources already on the
        // shared holder.
        AppResources.Holder.getInstance().resources = app.getResources();
        List<ImageRequest> requests = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            requests.add(new UriImageRequest(app, name));
        }
        photos = new LoadScheduler(requests);
    }

    private static String shape(Movie<?> movie) {
        StringBuilder sb = new StringBuilder();
        // For example, a class named PushSegment lasting 1000 ms adds "Push 1000 ", and trim drops
        // the last space.
        for (Effect<?> e : movie.segments) {
            sb.append(e.getClass().getSimpleName().replace("Segment", "")).append(' ').append(e.getDuration()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void eachTypeBuildsItsPagesAndTransitions() {
        // Each row is a MovieType name and its shape for three photos at 2000 ms each. Most types
        // alternate pages with 1000 ms transitions, and SCALE has pages only. The WINDOW types put
        // one image page first and then one wipe for each remaining photo.
        String[][] expected = {
                {"PUSH", "Image 2000 Push 1000 Image 2000 Push 1000 Image 2000"},
                {"HORIZONTAL_TRANS", "Image 2000 Push 1000 Image 2000 Push 1000 Image 2000"},
                {"VERTICAL_TRANS", "Image 2000 Push 1000 Image 2000 Push 1000 Image 2000"},
                {"SLIDE_SHOW", "Image 2000 Slide 1000 Image 2000 Slide 1000 Image 2000"},
                {"SCALE_TRANS", "Image 2000 Zoom 1000 Image 2000 Zoom 1000 Image 2000"},
                {"ANIM_A", "Image 2000 Zoom 1000 Image 2000 Zoom 1000 Image 2000"},
                {"GRADIENT", "Image 2000 Fade 1000 Image 2000 Fade 1000 Image 2000"},
                {"ANIM_1", "Photo 2000 Fade 1000 Photo 2000 Fade 1000 Photo 2000"},
                {"ANIM_IN", "Photo 2000 Fade 1000 Photo 2000 Fade 1000 Photo 2000"},
                {"SCALE", "Photo 2000 Photo 2000 Photo 2000"},
                {"WINDOW", "Image 2000 ExpandingWipe 4500 ExpandingWipe 4500"},
                {"WINDOW_0", "Image 2000 ExpandingWipe 4500 ExpandingWipe 4500"},
                {"WINDOW_1", "Image 2000 SlidingWipe 4500 SlidingWipe 4500"},
        };
        // valueOf reads the row's name, so a renamed enum constant makes this test fail with
        // IllegalArgumentException instead of being skipped.
        for (String[] row : expected) {
            SlideMovie movie = MovieFactory.create(photos, 2000, MovieFactory.MovieType.valueOf(row[0]));
            assertEquals(row[0], row[1], shape(movie));
            int total = 0;
            for (Effect<?> e : movie.segments) total += e.getDuration();
            // The movie's duration must equal the sum of its segments. For PUSH that is 3 × 2000 +
            // 2 × 1000 = 8000.
            assertEquals(row[0], total, movie.duration);
            // assertSame requires the movie to hold the very scheduler it was built from.
            assertSame(photos, movie.photoSource);
        }
        // a photo shorter than a second still gets the wipe's three seconds
        assertEquals("Image 1000 ExpandingWipe 3000 ExpandingWipe 3000",
                shape(MovieFactory.create(photos, 1000, MovieFactory.MovieType.WINDOW)));
    }

    @Test
    public void randomTypesKeepOnePagePerPhotoWithTransitionsOnlyBetweenPages() {
        for (MovieFactory.MovieType type : new MovieFactory.MovieType[]{
                MovieFactory.MovieType.RANDOM, MovieFactory.MovieType.RAMDOM_FIRST}) {
            // Twenty runs each, because these types choose their transitions at random and a
            // single run could miss a bad layout.
            for (int run = 0; run < 20; run++) {
                SlideMovie movie = MovieFactory.create(photos, 1500, type);
                assertSame(type, movie.movieType);
                // page counts the non-transition segments, which must use the photo requests in
                // order 0, 1, 2.
                int page = 0;
                boolean afterPage = false;
                for (Effect<?> e : movie.segments) {
                    boolean transition = e instanceof TransitionSegment;
                    if (transition) {
                        // A transition is allowed only right after a page, so none can open the
                        // movie or follow another transition.
                        assertFalse(shape(movie), !afterPage);
                    } else {
                        // Each page's first input must be the very request at that index of the
                        // scheduler.
                        assertSame(photos.requests.get(page++), e.inputs.get(0));
                    }
                    afterPage = !transition;
                }
                assertEquals(3, page);
                // The movie must end on a page. With three pages, this and the rule above allow at
                // most two transitions.
                assertFalse(movie.segments.get(movie.segments.size() - 1) instanceof TransitionSegment);
            }
        }
    }
}
