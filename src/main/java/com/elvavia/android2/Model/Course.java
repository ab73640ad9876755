/*
 * A Realm-persisted course record holding catalogue text, user state (liked, purchased, progress,
 * last viewing date) and lists of chapters, reviews and suggested courses. The price is stored
 * only as the long dbPrice, which setDbPrice marks up and converts to cents, and getPrice turns
 * back into a decimal amount. The lesson navigation methods sort chapters and lessons by their
 * "order" field and use IndexPath (row = lesson, section = chapter) to find neighbouring lessons.
 * For locked courses, isLessonLocked limits how far forward nextUnlockedLesson may go. The
 * download helpers scan the DownloadedVideo state of every lesson.
 */
package com.elvavia.android2.Model;

import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Model.Absctractions.IndexPath;
import com.elvavia.android2.Utils.UserDefaults;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class Course extends RealmObject {

	@PrimaryKey private String identifier;
	private String currency;
	private String title;
	private String subtitle;
	private String imageUrl;
	private String author;
	private String description;
	private int views;
	private boolean liked;
	private double rating;
	private boolean completed;
	private int progress;
	private boolean locked;
	private int duration;
	/**
	 * Price in cents after the markup applied by setDbPrice; getPrice divides it back by 100.
	 */
	private long dbPrice;
	private String prerquis;
	private String objectifs;
	private String public_concerne;
	private boolean isPurchased;
	private Date lastViewingDate;
	private Lesson currentLesson;

	private String publication_date;

	/**
	 * Realm does not persist this field, and getPrice computes its value from dbPrice instead of
	 * reading it.
	 */
	@Ignore
	private BigDecimal price;

	private RealmList<Chapter> chapters;
	private RealmList<Review> reviews;
	private RealmList<Course> suggestions;

	public Course() {
	}

	public BigDecimal getPrice() {
		// For example, a dbPrice of 1100 becomes 11.00, with two decimal places and HALF_UP
		// rounding.
		BigDecimal price = new BigDecimal(getDbPrice());
		price = price.divide( new BigDecimal(100), 2, RoundingMode.HALF_UP);
		return price;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	//On arrondi au multiple de 0.5 le plus proche
	public float getRating() {
		// Doubling, rounding to an integer and halving gives the nearest half step: 3.74 gives
		// 7.48, then 7, then 3.5, while 3.75 gives 7.5, then 8, then 4.0.
		float v = (float)rating*2;
		v = Math.round(v);
		return v / 2;
	}

	public Date getLastViewingDate() {
		return lastViewingDate;
	}

	public void setLastViewingDate(Date date) {
		this.lastViewingDate = date;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getDbPrice() {
		return dbPrice;
	}

	// Majoration de 5 %, arrondie à l'unité supérieure, stockée en centimes
	public void setDbPrice(double newPrice) {
		// Traced for 9.2: the ceiling is 10, times 1.05 gives 10.5, the ceiling of that float is
		// 11, and times 100 stores 1100. The second ceiling works on the float approximation of
		// the product.
		BigDecimal big = new BigDecimal(Math.ceil(newPrice));
		big = big.multiply(new BigDecimal(1.05));
		big = new BigDecimal(Math.ceil(big.floatValue()));
		big = big.multiply(new BigDecimal(100));
		this.dbPrice = big.longValue();
	}

	public String getPrerquis() {
		return prerquis;
	}

	public void setPrerquis(String prerquis) {
		this.prerquis = prerquis;
	}

	public String getObjectifs() {
		return objectifs;
	}

	public void setObjectifs(String objectifs) {
		this.objectifs = objectifs;
	}

	public String getPublic_concerne() {
		return public_concerne;
	}

	public void setPublic_concerne(String public_concerne) {
		this.public_concerne = public_concerne;
	}

	public String getPublication_date() {
		return publication_date;
	}

	public void setPublication_date(String publication_date) {
		this.publication_date = publication_date;
	}

	public RealmList<Chapter> getChapters() {
		return chapters;
	}

	public void setChapters(RealmList<Chapter> chapters) {
		this.chapters = chapters;
	}

	public RealmList<Review> getReviews() {
		return reviews;
	}

	public void setReviews(RealmList<Review> reviews) {
		this.reviews = reviews;
	}

	public RealmList<Course> getSuggestions() {
		return suggestions;
	}

	public void setSuggestions(RealmList<Course> suggestions) {
		this.suggestions = suggestions;
	}

	/**
	 * Looks up the course by primary key and creates a managed object with that key only if none
	 * exists. Realm requires createObject to run inside a write transaction on the given realm.
	 */
	public static Course findFirstOrCreate( Realm realm, String identifier ){
		Course course = realm.where(Course.class).equalTo("identifier", identifier).findFirst();

		if( course == null){
			course = realm.createObject( Course.class, identifier );
		}
		return course;
	}

	public boolean isPurchased() {
		return this.isPurchased;
	}

	public void setPurchased(boolean purchased) {
		this.isPurchased = purchased;
	}

	/**
	 * Returns the stored lesson if one is set. Otherwise it falls back to the first lesson of the
	 * first chapter, taken in list order rather than sorted by "order", and uses it only if that
	 * lesson has a URL for the streaming quality in UserDefaults. The fallback is not saved, and
	 * with no chapters or lessons the result is null.
	 */
	public Lesson getCurrentLesson() {
		Lesson lesson = currentLesson;
		if (lesson == null) {
			RealmList<Chapter> chapters = getChapters();
			if (chapters != null && chapters.size() > 0) {
				Chapter chapter = chapters.first();
				RealmList<Lesson> lessons = chapter.getLessons();
				if (lessons != null && lessons.size() > 0) {
					Lesson firstLesson = lessons.first();
					if (firstLesson.getURLForQuality(UserDefaults.getQualityStreaming()) != null) {
						lesson = firstLesson;
					}
				}
			}
		}
		return lesson;
	}

	public void setCurrentLesson(Lesson lesson) {
		this.currentLesson = lesson;
	}

	/**
	 * Finds the lesson's place in the order-sorted chapters and lessons. A last lesson moves to
	 * row 0 of the next chapter; any other lesson moves to the next row. The result is null if the
	 * chapter or lesson is not found, if the target is locked, or if the target is out of range.
	 */
	public Lesson nextUnlockedLesson(Lesson lesson) {
		Lesson result = null;
		IndexPath indexPath = null;
		Chapter lessonChapter = lesson.getChapter();
		int chapterIndex = chapters.sort("order").indexOf(lessonChapter);
		if (chapterIndex != -1) {
			int lessonIndex = lessonChapter.getLessons().sort("order").indexOf(lesson);
			if (lessonIndex != -1) {
				if (lessonIndex >= lessonChapter.getLessons().size() - 1) {
					indexPath = new IndexPath(0, chapterIndex + 1);
				}
				else if (lessonChapter.getLessons().size() > lessonIndex + 1) {
					indexPath = new IndexPath(lessonIndex + 1, chapterIndex);
				}
			}
		}
		if (indexPath != null && !isLessonLocked(indexPath)) {
			// This bound stops the step past the final chapter: with 3 chapters, the last lesson
			// of section 2 targets section 3, and the result is null.
			if (chapters.sort("order").size() > indexPath.getSection()) {
				Chapter rightChapter = chapters.sort("order").get(indexPath.getSection());
				if (rightChapter.getLessons().sort("order").size() > indexPath.getRow()) {
					result = rightChapter.getLessons().sort("order").get(indexPath.getRow());
				}
			}
		}
		return result;
	}

	/**
	 * For locked courses, counts the lesson's 1-based position across the whole course: the lesson
	 * counts of earlier chapters (in unsorted list order) plus row + 1. With chapters of 3 and 2
	 * lessons, row 1 of section 1 gives 3 + 2 = 5. That is locked for connected users (limit 4)
	 * and for guests (limit 2).
	 */
	private boolean isLessonLocked(IndexPath lessonIndexPath) {
		boolean isLocked;
		if (this.locked) {
			int position = 0;
			for (int i = 0; i <= lessonIndexPath.getSection(); i++) {
				if (i == lessonIndexPath.getSection()) {
					position += lessonIndexPath.getRow() + 1;
				} else {
					position += chapters.get(i).getLessons().size();
				}
			}
			if (UserManager.isUserConnected()) {
				isLocked = (position > 4);
			} else {
				isLocked = (position > 2);
			}
		} else {
			isLocked = false;
		}

		return isLocked;
	}

	/**
	 * True only when the section and row reported by lesson.getIndexPathCourse() address an
	 * existing lesson in the order-sorted lists. A null index path gives false.
	 */
	public boolean hasNextLesson(Lesson lesson) {
		boolean result = false;
		IndexPath indexPath = lesson.getIndexPathCourse();
		if (indexPath != null) {
			if (chapters.sort("order").size() > indexPath.getSection()) {
				Chapter rightChapter = chapters.sort("order").get(indexPath.getSection());
				if (rightChapter.getLessons().sort("order").size() > indexPath.getRow()) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * A lesson at row 0 steps back to the last lesson of the previous sorted chapter, if that
	 * chapter has lessons. The first lesson of the first chapter, or a lesson or chapter not found
	 * in this course, gives null.
	 */
	public Lesson previousLesson(Lesson lesson) {
		Lesson result = null;
		Chapter chapterLesson = lesson.getChapter();
		if (chapterLesson != null) {
			int chapterIndex = chapters.sort("order").indexOf(chapterLesson);
			if (chapterIndex != -1) {
				int lessonIndex = chapterLesson.getLessons().sort("order").indexOf(lesson);
				if (lessonIndex != -1) {
					if (lessonIndex == 0) {
						if (chapterIndex > 0) {
							Chapter rightChapter = chapters.sort("order").get(chapterIndex - 1);
							if (rightChapter != null && rightChapter.getLessons().size() > 0) {
								result = rightChapter.getLessons().sort("order").last();
							}
						}
					} else if (lessonIndex > 0) {
						result = chapterLesson.getLessons().sort("order").get(lessonIndex -1);
					}
				}
			}
		}
		return result;
	}

	public boolean hasPreviousLesson(Lesson lesson) {
		return previousLesson(lesson) != null;
	}

	/**
	 * The whole text is wrapped in literal double quotes, and a null title or identifier is
	 * replaced by a French placeholder.
	 */
	public String getPaymentDescription() {
		return "\"Paiement pour la formation : " + (this.getTitle() != null ? this.getTitle() : "titre inconnu") + " (id : " + (this.getIdentifier() != null ? this.getIdentifier() : "identifiant inconnu") + ")\"";
	}

	/**
	 * Gives the percentage of all lessons whose video is DOWNLOADED, rounded to an integer: 3 of 8
	 * gives 37.5, which rounds to 38. With chapters but no lessons, 0/0 in float is NaN, and
	 * Math.round(NaN) returns 0.
	 */
	public int getDownloadProgress() {
		float totalDownloaded = 0;
		if (this.getChapters() != null) {
			float nbLessons = 0;
			float nbLessonsDownloaded = 0;
			for (Chapter chapter : this.getChapters()) {
				if (chapter.getLessons() != null) {
					for (Lesson lesson : chapter.getLessons()) {
						nbLessons++;
						if (lesson.getDownloadedVideo() != null) {
							DownloadedVideo video = lesson.getDownloadedVideo();
							if (video.getState() == DownloadedVideo.State.DOWNLOADED) {
								nbLessonsDownloaded++;
							}
						}
					}
				}
			}
			totalDownloaded = nbLessonsDownloaded / nbLessons * 100;
		}
		return Math.round(totalDownloaded);
	}

	/**
	 * Returns at the first lesson with a DOWNLOADED video. Null chapter or lesson lists are
	 * skipped, and with no such lesson the result is false.
	 */
	public boolean hasDownloadedVideos() {
		if (this.getChapters() != null) {
			for (Chapter chapter : this.getChapters()) {
				if (chapter.getLessons() != null) {
					for (Lesson lesson : chapter.getLessons()) {
						DownloadedVideo video = lesson.getDownloadedVideo();
						if (video != null && video.getState() == DownloadedVideo.State.DOWNLOADED) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

}
