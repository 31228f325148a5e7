/*
 * Serves a JSON HTTP API over a corpus that an Engine loads once, when this singleton controller
 * is built. The API covers look-ups by sentence index or document id, pattern searches, ordered
 * rule grammars, and term or rule statistics. Every JSON answer goes through json, which picks
 * compact or indented output. Look-ups that may miss go through found, which answers 404 on a
 * miss. Actions that read user input are wrapped in guard, so malformed input answers 400 with the
 * exception's message. Pattern searches and rule runs commit mentions into the engine, so later
 * @label patterns in any request can match them.
 */
package controllers

import com.typesafe.config.ConfigRenderOptions
import engine._
import javax.inject._
import play.api.Configuration
import play.api.libs.json._
import play.api.mvc._

@Singleton
class OdinsonController @Inject() (
    config: Configuration,
    cc: ControllerComponents
) extends AbstractController(cc) {
  /**
   * Built once in a singleton, so the loaded corpus and the mentions the engine commits last for
   * the life of the application and are shared by every request.
   */
  val engine = new Engine(config.get[String]("corpus.dir"))

  /** Answers 200 with the JSON, indented when pretty is true. */
  private def json(js: JsValue, pretty: Option[Boolean] = None): Result =
    Ok(if (pretty.contains(true)) Json.prettyPrint(js) else Json.stringify(js)).as(JSON)

  /** Answers 400 with the reason when the input is malformed. */
  private def guard(result: => Result): Result =
    // IllegalArgumentException also covers require failures and bad regex syntax, and
    // NoSuchElementException covers a rule map missing a key; any other exception passes through
    // unchanged.
    try result catch { case e @ (_: IllegalArgumentException | _: NoSuchElementException) => BadRequest(e.getMessage) }

  /**
   * None, such as a sentence index out of range or an unknown document id, answers 404 with a
   * fixed text.
   */
  private def found(js: Option[JsValue], pretty: Option[Boolean]): Result = js.fold(NotFound("no such id"))(json(_, pretty))

  /**
   * Counts sentences across all documents, not documents.
   */
  def numDocs() = Action(json(JsNumber(engine.sentences.size)))

  def corpusInfo(pretty: Option[Boolean]) = Action {
    // Takes the union of keys over all sentence objects, minus dependencies, whose labels the
    // dependencies vocabulary serves instead.
    val fields = engine.sentences.flatMap(_.json.keys).distinct.filter(_ != "dependencies").sorted
    json(Json.obj("numDocs" -> engine.sentences.size, "numParentDocs" -> engine.documents.size, "fields" -> fields), pretty)
  }

  def buildInfo(pretty: Option[Boolean]) = Action(json(Json.parse(getClass.getResourceAsStream("/buildinfo.json")), pretty))

  def configInfo(pretty: Option[Boolean]) =
    // Renders only the corpus section of the configuration, then parses it back so that pretty
    // printing can apply.
    Action(json(Json.parse(config.underlying.getConfig("corpus").root.render(ConfigRenderOptions.concise)), pretty))

  def dependenciesVocabulary(pretty: Option[Boolean]) = Action {
    // Each dependency is an array whose third element is the relation label; as throws if a
    // sentence lacks a dependencies array of arrays.
    val labels = engine.sentences.flatMap(s => (s.json \ "dependencies").as[Seq[Seq[JsValue]]].map(_(2).as[String]))
    json(Json.toJson(labels.distinct.sorted), pretty)
  }

  def tagsVocabulary(pretty: Option[Boolean]) = Action(json(Json.toJson(engine.sentences.flatMap(_.field("tag")).distinct.sorted), pretty))

  def sentenceJsonForSentId(sentenceId: Int, pretty: Option[Boolean]) =
    // lift turns a negative or too-large index into None, so the answer is 404 rather than an
    // exception.
    Action(found(engine.sentences.lift(sentenceId).map(_.json), pretty))

  def getParentDocJsonBySentenceId(sentenceId: Int, pretty: Option[Boolean]) =
    Action(found(engine.sentences.lift(sentenceId).map(_.doc), pretty))

  def getParentDocJsonByDocumentId(documentId: String, pretty: Option[Boolean]) = Action(found(engine.document(documentId), pretty))

  def getMetadataJsonBySentenceId(sentenceId: Int, pretty: Option[Boolean]) =
    Action(found(engine.sentences.lift(sentenceId).map(_.doc("metadata")), pretty))

  def getMetadataJsonByDocumentId(documentId: String, pretty: Option[Boolean]) =
    Action(found(engine.document(documentId).map(_("metadata")), pretty))

  /** Hits by score, then sentence id; with prevDoc and prevScore the page starts after that hit. */
  def runQuery(odinsonQuery: String, parentQuery: Option[String], label: Option[String], commit: Option[Boolean], prevDoc: Option[Int],
      prevScore: Option[Float], enriched: Boolean, pretty: Option[Boolean]) = Action(guard {
    // The score is the number of matches in a sentence; hits are ordered by score descending, then
    // by sentence id ascending, which is the order paging relies on.
    val hits = engine.search(odinsonQuery, parentQuery, label.getOrElse("Mention")).sortBy { case (s, m) => (-m.size, s.id) }
    // Commits the matches of every hit, not only those on the returned page, and does so before
    // paging.
    if (commit.contains(true)) engine.commit(hits.flatMap(_._2))
    // Paging needs both prevDoc and prevScore, otherwise the full list is used. A hit stays if it
    // scores lower, or scores the same with a higher id: after (1, 2), a score-2 hit in sentence 2
    // and a score-1 hit in sentence 0 remain.
    val page = prevDoc.zip(prevScore).fold(hits) { case (d, p) => hits.filter { case (s, m) => m.size < p || m.size == p && s.id > d } }
    // totalHits counts all hits before paging; the page holds at most corpus.pageSize entries.
    json(Json.obj("totalHits" -> hits.size, "scoreDocs" -> page.take(config.get[Int]("corpus.pageSize")).map { case (s, m) =>
      Json.obj("sentenceId" -> s.id, "score" -> m.size, "matches" -> m.map(x => Json.obj("start" -> x.start, "end" -> x.end)))
    }), pretty)
  })

  /** Runs the rules in order, committing each rule's matches before the next runs. */
  private def runRules(body: JsValue): Seq[(String, Mention)] = {
    (body \ "rules").asOpt[Seq[Map[String, String]]].getOrElse(throw new IllegalArgumentException("malformed rules")).flatMap { r =>
      // parentQuery is shared by all rules; a rule lacking pattern, label or name throws
      // NoSuchElementException, which guard turns into 400.
      val found = engine.search(r("pattern"), (body \ "parentQuery").asOpt[String], r("label")).flatMap(_._2)
      // Committing before the next rule runs lets a later pattern such as @C eat match mentions
      // that an earlier rule labelled C, so rule order matters.
      engine.commit(found)
      found.map(r("name") -> _)
    }
  }

  def executeGrammar() = Action(parse.json) { request =>
    guard(json(Json.toJson(runRules(request.body).map { case (name, m) =>
      Json.obj("sentenceId" -> m.sentenceId, "label" -> m.label, "foundBy" -> name, "start" -> m.start, "end" -> m.end)
    })))
  }

  /**
   * Gives each distinct key its number of occurrences, always at least 1; the map's order is lost,
   * so callers sort.
   */
  private def count[K](keys: Seq[K]): Seq[(K, Int)] = keys.groupMapReduce(identity)(_ => 1)(_ + _).toSeq

  /** Orders by frequency (ties by term, group) or by term, group; may reverse; keeps ranks min to max; scales. */
  private def freqRows(counts: Seq[((String, Option[String]), Int)], order: Option[String], min: Option[Int], max: Option[Int],
      scale: Option[String], reverse: Option[Boolean]): JsValue = {
    // Alphabetical order sorts by (term, group), with a missing group first; otherwise rows sort
    // by count descending, with ties broken by key.
    val sorted = if (order.contains("alpha")) counts.sortBy(_._1) else counts.sortBy { case (k, n) => (-n, k) }
    // The total covers all rows before slicing, so percent is a share of everything counted: 2 out
    // of 5 gives 40.
    val total = counts.map(_._2).sum
    // Reversal happens after sorting. The slice keeps ranks min through max inclusive, 0 to 9 by
    // default, and is empty when min exceeds max.
    Json.toJson((if (reverse.contains(true)) sorted.reverse else sorted).slice(min.getOrElse(0), max.getOrElse(9) + 1).map { case ((t, g), n) =>
      val frequency: BigDecimal = scale match {
        case Some("log10") => math.log10(n)
        case Some("percent") => 100.0 * n / total
        case _ => n
      }
      // The group field appears only when the row has a group value.
      JsObject(Seq("term" -> JsString(t)) ++ g.map("group" -> JsString(_)) :+ ("frequency" -> JsNumber(frequency)))
    })
  }

  /** Bins counts: equal width, in log10 with xLogScale, or at sorted counts with equalProbability. */
  private def histogram(counts: Seq[Int], bins: Option[Int], equalProbability: Option[Boolean], xLogScale: Option[Boolean]): JsValue = {
    val n = bins.getOrElse(10)
    require(n >= 1, "bins must be at least 1")
    val v = counts.sorted.map(_.toDouble)
    // No counts means no edges and an empty array. equalProbability takes sorted counts at
    // quantile positions and overrides xLogScale. xLogScale spaces edges geometrically, which
    // works because every count is at least 1: counts 1 to 2 in 2 bins give edges 1, 1.414…, 2.
    val edges = if (v.isEmpty) Nil else (0 to n).map { i =>
      if (equalProbability.contains(true)) v(math.min(i * v.size / n, v.size - 1))
      else if (xLogScale.contains(true)) v.head * math.pow(v.last / v.head, i.toDouble / n)
      else v.head + i * (v.last - v.head) / n
    }
    Json.toJson(edges.zip(edges.drop(1)).zipWithIndex.map { case ((a, b), i) =>
      // Bins are half-open except the last, which includes its upper edge; when all counts equal
      // 1, every edge is 1, so only the last bin counts anything.
      Json.obj("x0" -> a, "x1" -> b, "y" -> v.count(c => c >= a && (c < b || i == n - 1)))
    })
  }

  def termFreq(field: String, group: Option[String], filter: Option[String], order: Option[String], min: Option[Int], max: Option[Int],
      scale: Option[String], reverse: Option[Boolean], pretty: Option[Boolean]) = Action(guard {
    // A bad regex throws PatternSyntaxException, an IllegalArgumentException, so guard answers
    // 400; matches requires the whole value to match.
    val regex = filter.map(_.r)
    val terms = for (s <- engine.sentences; (v, i) <- s.field(field).zipWithIndex if regex.forall(_.matches(v)))
      yield (v, group.flatMap(s.field(_).lift(i)))
    json(freqRows(count(terms), order, min, max, scale, reverse), pretty)
  })

  def termHist(field: String, bins: Option[Int], equalProbability: Option[Boolean], xLogScale: Option[Boolean],
      pretty: Option[Boolean]) =
    // Bins how often each distinct term occurs, not the terms themselves.
    Action(guard(json(histogram(count(engine.sentences.flatMap(_.field(field))).map(_._2), bins, equalProbability, xLogScale), pretty)))

  def ruleFreq() = Action(parse.json) { request =>
    // Counts mentions per rule name, so rules that matched nothing do not appear; rows are the top
    // ten by count, unscaled.
    guard(json(freqRows(count(runRules(request.body).map(_._1 -> None)), None, None, None, None, None)))
  }

  def ruleHist() = Action(parse.json) { request =>
    // Builds ten equal-width bins over the number of mentions each rule produced.
    guard(json(histogram(count(runRules(request.body).map(_._1)).map(_._2), None, None, None)))
  }
}
