package controllers

import com.typesafe.config.ConfigRenderOptions
import engine._
import javax.inject._
import play.api.{Configuration, Environment}
import play.api.libs.json._
import play.api.mvc._

@Singleton
class OdinsonController @Inject() (
    config: Configuration,
    env: Environment,
    cc: ControllerComponents
) extends AbstractController(cc) {
  val engine = new Engine(config.get[String]("corpus.dir"))

  /** Answers 200 with the JSON, indented when pretty is true. */
  private def json(js: JsValue, pretty: Option[Boolean] = None): Result =
    Ok(if (pretty.contains(true)) Json.prettyPrint(js) else Json.stringify(js)).as(JSON)

  private def found(js: Option[JsValue], pretty: Option[Boolean]): Result = js.fold(NotFound("no such id"))(json(_, pretty))

  def numDocs(): Action[AnyContent] = Action(json(JsNumber(engine.sentences.size)))

  def corpusInfo(pretty: Option[Boolean]): Action[AnyContent] = Action {
    val fields = engine.sentences.flatMap(_.json.keys).distinct.filter(_ != "dependencies").sorted
    json(Json.obj("numDocs" -> engine.sentences.size, "numParentDocs" -> engine.documents.size, "fields" -> fields), pretty)
  }

  def buildInfo(pretty: Option[Boolean]): Action[AnyContent] = Action(json(Json.parse(env.resourceAsStream("buildinfo.json").get), pretty))

  def configInfo(pretty: Option[Boolean]): Action[AnyContent] =
    Action(json(Json.parse(config.underlying.getConfig("corpus").root.render(ConfigRenderOptions.concise)), pretty))

  def dependenciesVocabulary(pretty: Option[Boolean]): Action[AnyContent] = Action {
    val labels = engine.sentences.flatMap(s => (s.json \ "dependencies").asOpt[Seq[JsArray]].getOrElse(Nil).map(d => (d \ 2).as[String]))
    json(Json.toJson(labels.distinct.sorted), pretty)
  }

  def tagsVocabulary(pretty: Option[Boolean]): Action[AnyContent] =
    Action(json(Json.toJson(engine.sentences.flatMap(_.field("tag")).distinct.sorted), pretty))

  def sentenceJsonForSentId(sentenceId: Int, pretty: Option[Boolean]): Action[AnyContent] =
    Action(found(engine.sentences.lift(sentenceId).map(_.json), pretty))

  def getParentDocJsonBySentenceId(sentenceId: Int, pretty: Option[Boolean]): Action[AnyContent] =
    Action(found(engine.sentences.lift(sentenceId).map(_.doc), pretty))

  def getParentDocJsonByDocumentId(documentId: String, pretty: Option[Boolean]): Action[AnyContent] =
    Action(found(engine.document(documentId), pretty))

  def getMetadataJsonBySentenceId(sentenceId: Int, pretty: Option[Boolean]): Action[AnyContent] =
    Action(found(engine.sentences.lift(sentenceId).map(_.doc("metadata")), pretty))

  def getMetadataJsonByDocumentId(documentId: String, pretty: Option[Boolean]): Action[AnyContent] =
    Action(found(engine.document(documentId).map(_("metadata")), pretty))
}
